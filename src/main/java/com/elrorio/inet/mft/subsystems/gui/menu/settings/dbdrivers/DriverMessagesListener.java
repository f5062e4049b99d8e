/*
 * Callbacks for driver messages: shown, hidden, and a named driver to remove.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverMessagesListener {

    void onShow();

    void removeDriver(String name);

    void onHide();
}
