/*
 * Forwards each action event to the owning KeyManagerPanel's onDelete method, keeping only that
 * panel reference.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
    final KeyManagerPanel owner;

    ClearActionListener(KeyManagerPanel panel1) {
        owner = panel1;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onDelete();
    }
}
