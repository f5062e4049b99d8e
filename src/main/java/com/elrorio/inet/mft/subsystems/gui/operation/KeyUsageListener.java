/*
 * Callback pair reporting completion or cancellation of a SetDbDriversTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface KeyUsageListener {

    void onCompleted(SetDbDriversTask source);

    void onCancelled(SetDbDriversTask source);
}
