/*
 * Told when a DeleteMonitorOperation completes or ends cancelled, including after errors.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DeleteMonitorListener {

    void onCompleted(DeleteMonitorOperation source);

    void onCancelled(DeleteMonitorOperation source);
}
