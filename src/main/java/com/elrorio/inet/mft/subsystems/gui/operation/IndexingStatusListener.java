/*
 * Two callbacks that report a LogServiceTestTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface IndexingStatusListener {
    public void onSuccess(LogServiceTestTask task);

    public void onFailure(LogServiceTestTask task);
}
