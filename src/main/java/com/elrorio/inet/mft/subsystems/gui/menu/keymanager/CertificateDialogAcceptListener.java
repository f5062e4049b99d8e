/*
 * Action listener that turns every action event into the certificate dialog's onAccept, discarding
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateDialogAcceptListener implements ActionListener {

    final CertificateSelectDialog dialog;

    CertificateDialogAcceptListener(CertificateSelectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
