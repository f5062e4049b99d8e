/*
 * Action listener that calls onImport on its KeyManagerPanel3 owner for every event, without
 * reading the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyPanelActionDelegate implements ActionListener {

    private final KeyManagerPanel3 owner;

    KeyPanelActionDelegate(KeyManagerPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onImport();
    }

}
