/*
 * Routes an AdministratorDialog's window-closing event to its onWindowClosing; other window events
 * fall through to WindowAdapter's empty methods.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final AdministratorDialog owner;

    DialogWindowListener(AdministratorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onWindowClosing();
    }
}
