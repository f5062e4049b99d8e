/*
 * Calls onAccept on the KeyPasswordDialog3 it was built with each time the attached control fires;
 * the event is discarded.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordDialogAcceptListener implements ActionListener {

    final KeyPasswordDialog3 dialog;

    PasswordDialogAcceptListener(KeyPasswordDialog3 dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
