/*
 * Sends the connection dialog's window-closing request to onCancel, so closing the window behaves
 * exactly like the cancel action.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {

    final ConnectionDialog owner;

    CloseWindowListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
