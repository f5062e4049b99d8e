/*
 * Callbacks through which a ReverseProxyDeleteTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ReverseProxyDeleteListener {
    void onCompleted(ReverseProxyDeleteTask reverseProxyDeleteTask);

    void onCancelled(ReverseProxyDeleteTask reverseProxyDeleteTask);

}
