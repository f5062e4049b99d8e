/*
 * Forwards every action event to the owning panel's onConfirm and does not look at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener {
    final KeyRemovalPanel owner;
    ExitActionListener(KeyRemovalPanel panel) {
        owner = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onConfirm();
    }
}
