/*
 * One callback, refresh, taking no arguments and returning nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

public interface ErrorDialogListener {

    void refresh();
}
