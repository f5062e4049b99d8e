/*
 * Callback pair reporting completion or cancellation of a DeleteDomainTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface LogServiceTestListener {

    void onCompleted(DeleteDomainTask source);

    void onCancelled(DeleteDomainTask source);
}
