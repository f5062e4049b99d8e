/*
 * Relays each action event to the held KeyPasswordDialog by calling its onAccept method, without
 * looking at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOkListener implements ActionListener {

    final KeyPasswordDialog dialog;

    DialogOkListener(KeyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
