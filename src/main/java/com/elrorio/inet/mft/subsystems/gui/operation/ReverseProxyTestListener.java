/*
 * Callback pair reporting completion or cancellation of a RemoveGroupOperation, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ReverseProxyTestListener {

    void onCompleted(RemoveGroupOperation source);

    void onCancelled(RemoveGroupOperation source);
}
