/*
 * Passes each action event from its button to onConfirm on the CredentialsDialog it was built
 * with, and ignores the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {

    final CredentialsDialog dialog;

    ConfirmActionListener(CredentialsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onConfirm();
    }
}
