/*
 * Told when a StoreMonitorOperation completes or ends cancelled, including after errors.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StoreMonitorListener {

    void onCompleted(StoreMonitorOperation source);

    void onCancelled(StoreMonitorOperation source);
}
