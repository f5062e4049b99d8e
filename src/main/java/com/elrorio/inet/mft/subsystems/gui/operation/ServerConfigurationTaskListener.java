/*
 * Success and failure callbacks for a ServerConfigurationTask, each given that task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServerConfigurationTaskListener {

    void onOperationSucceeded(ServerConfigurationTask task);

    void onOperationFailed(ServerConfigurationTask task);
}
