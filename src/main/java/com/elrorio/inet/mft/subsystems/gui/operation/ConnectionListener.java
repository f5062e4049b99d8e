/*
 * Receives success or failure notice for a ManagementConfigSaveTask, each call carrying the task.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ConnectionListener {

    void onSuccess(ManagementConfigSaveTask task);

    void onFailure(ManagementConfigSaveTask task);
}
