/*
 * Forwards each action event to the owning KeyManagerPanel2's onAdd method, keeping only that
 * panel reference.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyCommandListener implements ActionListener {
    final KeyManagerPanel2 owner;

    KeyCommandListener(KeyManagerPanel2 panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onAdd();
    }
}
