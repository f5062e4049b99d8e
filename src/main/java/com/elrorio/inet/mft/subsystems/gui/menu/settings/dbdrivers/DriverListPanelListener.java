/*
 * Requests from the driver list: move the row at an index, open the add or edit dialog, or confirm
 * removal by name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverListPanelListener {

    void moveUp(int selected);

    void moveDown(int selected);

    void openAddDialog();

    void openEditDialog(String name, int index);

    void confirmRemove(String name);
}
