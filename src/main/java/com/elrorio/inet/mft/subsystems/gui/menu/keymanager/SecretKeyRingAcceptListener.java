package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecretKeyRingAcceptListener implements ActionListener {

    final SecretKeyRingDialog dialog;

    SecretKeyRingAcceptListener(SecretKeyRingDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
