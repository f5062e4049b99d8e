/*
 * Action listener that turns every action event into the secret key ring dialog's onAccept.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegateE implements ActionListener {

    final SecretKeyRingDialog dialog;

    ActionDelegateE(SecretKeyRingDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onAccept();
    }
}
