/*
 * Receives a trigger editor dialog's events: an icon click with a name, confirmation, and
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface StartableTask {

    void onIconClicked(TriggerEditorDialog dialog, String name);

    void onConfirmed(TriggerEditorDialog dialog);

    void onCancelled(TriggerEditorDialog dialog);
}
