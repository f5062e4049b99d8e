/*
 * Callback pair reporting completion or cancellation of a ResumeDomainTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface GroupsFetchListener {

    void onCompleted(ResumeDomainTask source);

    void onCancelled(ResumeDomainTask source);
}
