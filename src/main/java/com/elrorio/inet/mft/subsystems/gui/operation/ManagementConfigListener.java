/*
 * Callback pair reporting completion or cancellation of a DeleteLogSearchTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ManagementConfigListener {

    void onCompleted(DeleteLogSearchTask source);

    void onCancelled(DeleteLogSearchTask source);
}
