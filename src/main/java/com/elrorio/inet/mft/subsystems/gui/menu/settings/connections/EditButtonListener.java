/*
 * Hands every action event it receives to the owning ConnectionsPanel's onEdit method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {

    final ConnectionsPanel owner;

    EditButtonListener(ConnectionsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onEdit();
    }
}
