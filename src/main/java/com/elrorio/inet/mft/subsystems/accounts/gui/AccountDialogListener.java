/*
 * Callbacks by which the account dialog reports confirm and cancel to its editor.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

public interface AccountDialogListener {

    void onConfirm(AccountDialogView view);

    void onCancel(AccountDialogView view);
}
