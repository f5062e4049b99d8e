/*
 * Hands every action event it receives to the owning ConnectionsPanel's onDelete method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteButtonListener implements ActionListener {

    final ConnectionsPanel owner;

    DeleteButtonListener(ConnectionsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onDelete();
    }
}
