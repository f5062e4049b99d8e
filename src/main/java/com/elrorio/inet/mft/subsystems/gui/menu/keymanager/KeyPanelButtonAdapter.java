/*
 * Action listener that calls onDelete on its KeyManagerPanel3 owner for each event. The owner is
 * fixed at construction and the event is never inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button clicks to the owning panel.
 */
class KeyPanelButtonAdapter implements ActionListener {

    final KeyManagerPanel3 owner;

    KeyPanelButtonAdapter(KeyManagerPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        this.owner.onDelete();
    }

}
