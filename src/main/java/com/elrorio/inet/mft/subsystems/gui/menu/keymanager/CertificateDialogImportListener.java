/*
 * Action listener that turns every action event into the certificate dialog's onAlternate,
 * discarding the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateDialogImportListener implements ActionListener {

    final CertificateSelectDialog owner;


    CertificateDialogImportListener(CertificateSelectDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onAlternate();
    }
}
