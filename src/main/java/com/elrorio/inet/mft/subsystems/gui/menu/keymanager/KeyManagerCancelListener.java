/*
 * Action listener that calls onCreate on its KeyManagerPanel3 owner for every event, without
 * reading the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyManagerCancelListener implements ActionListener {

    final KeyManagerPanel3 owner;

    KeyManagerCancelListener(KeyManagerPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCreate();
    }
}
