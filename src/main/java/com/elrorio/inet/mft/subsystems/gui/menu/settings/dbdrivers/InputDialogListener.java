/*
 * Receives an InputDialog's request either to add a driver or to cancel adding.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface InputDialogListener {

    void addDriver(InputDialog dialog);

    void cancelAdd(InputDialog dialog);
}
