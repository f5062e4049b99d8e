/*
 * Receives a DbDriverDialog's request either to update a driver or to cancel the edit.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DbDriverDialogListener {

    void updateDriver(DbDriverDialog dialog);

    void cancelEdit(DbDriverDialog dialog);
}
