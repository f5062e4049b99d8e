/*
 * Forwards every action event to the owning panel's onEdit and ignores the event itself; the owner
 * is fixed at construction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
    final KeyManagerPanel4 owner;
    DeleteActionListener(KeyManagerPanel4 keyManagerPanel) {
        owner = keyManagerPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onEdit();
    }
}
