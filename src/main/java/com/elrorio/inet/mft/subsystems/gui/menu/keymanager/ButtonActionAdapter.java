/*
 * Each action event delivered to this listener becomes a call to the panel's onEdit.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button clicks to the owning panel.
 */
class ButtonActionAdapter implements ActionListener {

    /**
     * The panel is fixed at construction and is not checked for null.
     */
    final KeyManagerPanel3 owner;

    ButtonActionAdapter(KeyManagerPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae) {
        this.owner.onEdit();
    }

}
