/*
 * Two callbacks that report a ReverseProxyTestTask's completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FileTaskListener {
    public void onCompleted(ReverseProxyTestTask task);

    public void onCancelled(ReverseProxyTestTask task);
}
