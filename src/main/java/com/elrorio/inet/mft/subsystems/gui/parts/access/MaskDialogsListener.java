/*
 * Told by MaskDialogs when a message closes or a delete is confirmed or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

public interface MaskDialogsListener {

    void onMessageClosed(MaskDialogs dialogs);

    void onDeleteConfirmed(MaskDialogs dialogs);

    void onDeleteCancelled(MaskDialogs dialogs);
}
