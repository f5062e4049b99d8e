/*
 * Entry points to open the add or edit dialog, and to ask for confirmation before deleting a given
 * administrator.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

public interface AdministratorController {

    void showAddDialog();

    void showEditDialog(Administrator administrator);

    void confirmDelete(Administrator administrator);
}
