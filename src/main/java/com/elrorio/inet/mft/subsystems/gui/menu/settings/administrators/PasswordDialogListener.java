/*
 * Told when a ChangePasswordDialog asks to change the password or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface PasswordDialogListener {

    void changePassword(ChangePasswordDialog dialog);

    void onPasswordCancel(ChangePasswordDialog dialog);
}
