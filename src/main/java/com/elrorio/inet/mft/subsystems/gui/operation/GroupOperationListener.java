/*
 * Callbacks that receive a FileIndexingTask when it succeeds or fails.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface GroupOperationListener {

    void onSuccess(FileIndexingTask task);

    void onFailure(FileIndexingTask task);
}
