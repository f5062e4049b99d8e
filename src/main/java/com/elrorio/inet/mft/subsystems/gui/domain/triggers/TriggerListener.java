/*
 * Receives a trigger dialog's events: an item selected with its text, execute, and cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface TriggerListener {

    void onItemSelected(TriggerDialog dialog, String item);

    void execute(TriggerDialog dialog);

    void onCancelled(TriggerDialog dialog);
}
