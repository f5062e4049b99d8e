package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PublicKeyDeclineListener implements ActionListener {

    final PublicKeyDialog dialog;

    PublicKeyDeclineListener(PublicKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onDecline();
    }
}
