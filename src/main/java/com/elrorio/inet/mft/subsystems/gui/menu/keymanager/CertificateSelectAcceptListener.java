package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CertificateSelectAcceptListener implements ActionListener {

    final CertificateSelectDialog dialog;

    CertificateSelectAcceptListener(CertificateSelectDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
