/*
 * Callback pair reporting completion or cancellation of a SetAdministratorsTask, with no payload.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface KeysLoadListener {

    void onCompleted(SetAdministratorsTask source);

    void onCancelled(SetAdministratorsTask source);
}
