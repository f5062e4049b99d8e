/*
 * Two callbacks that report a SetJmxConfigTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FileIndexListener {
    public void onSuccess(SetJmxConfigTask task);

    public void onFailure(SetJmxConfigTask task);
}
