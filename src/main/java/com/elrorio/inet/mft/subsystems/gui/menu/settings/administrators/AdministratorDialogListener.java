/*
 * Told when an AdministratorDialog asks to add its administrator or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface AdministratorDialogListener {

    void addAdministrator(AdministratorDialog dialog);

    void onAddCancel(AdministratorDialog dialog);
}
