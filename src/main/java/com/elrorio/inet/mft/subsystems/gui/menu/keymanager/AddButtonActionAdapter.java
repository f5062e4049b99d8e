/*
 * Action listener that turns every action event into the key manager panel's onAdd; the event is
 * ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button clicks to the owning panel.
 */
class AddButtonActionAdapter implements ActionListener {

    final KeyManagerPanel4 owner;

    AddButtonActionAdapter(KeyManagerPanel4 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        // This is the only call made; nothing from the event reaches the panel.
        this.owner.onAdd();
    }

}
