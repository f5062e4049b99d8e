/*
 * Save and cancel requests from a ConnectionDialog; ConnectionEditController validates the input
 * on save.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

public interface ConnectionDialogListener {

    void save(ConnectionDialog source);

    void cancel(ConnectionDialog source);
}
