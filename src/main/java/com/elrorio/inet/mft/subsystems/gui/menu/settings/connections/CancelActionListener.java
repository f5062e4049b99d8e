/*
 * Hands each action event to ConnectionDialog.onCancel, the same handler that CloseWindowListener
 * uses when the window is closing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ConnectionDialog owner;

    CancelActionListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
