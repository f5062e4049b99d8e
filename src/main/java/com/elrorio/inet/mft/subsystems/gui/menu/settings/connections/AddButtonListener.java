/*
 * Hands every action event it receives to the owning ConnectionsPanel's onAdd method and passes
 * nothing from the event along.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {

    final ConnectionsPanel owner;

    AddButtonListener(ConnectionsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onAdd();
    }
}
