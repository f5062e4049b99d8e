/*
 * Receives EditAdministratorDialog's save, cancel and password requests; each passes the dialog so
 * the handler can read its fields.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface AdministratorControllerListener {

    void updateAdministrator(EditAdministratorDialog dialog);

    void onEditCancel(EditAdministratorDialog dialog);

    void showPasswordDialog(EditAdministratorDialog dialog);
}
