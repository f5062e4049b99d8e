/*
 * Callbacks by which the group dialog reports confirm and cancel to its editor.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

public interface GroupDialogListener {

    void onConfirm(GroupDialogView view);

    void onCancel(GroupDialogView view);
}
