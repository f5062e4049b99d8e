/*
 * Relays each action event to the held KeyRemovalPanel by calling its onCancel method, without
 * looking at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearFieldsListener implements ActionListener {

    final KeyRemovalPanel panel;

    ClearFieldsListener(KeyRemovalPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onCancel();
    }
}
