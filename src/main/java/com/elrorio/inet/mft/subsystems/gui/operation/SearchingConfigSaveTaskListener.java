/*
 * Success and failure callbacks for a SearchingConfigSaveTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SearchingConfigSaveTaskListener {

    void onOperationSucceeded(SearchingConfigSaveTask task);

    void onOperationFailed(SearchingConfigSaveTask task);
}
