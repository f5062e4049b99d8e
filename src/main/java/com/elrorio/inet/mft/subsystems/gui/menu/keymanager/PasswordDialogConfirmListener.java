/*
 * Forwards each action event to the onAlternate handler of the KeyPasswordDialog3 passed in,
 * without reading the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordDialogConfirmListener implements ActionListener {

    final KeyPasswordDialog3 owner;


    PasswordDialogConfirmListener(KeyPasswordDialog3 owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onAlternate();
    }
}
