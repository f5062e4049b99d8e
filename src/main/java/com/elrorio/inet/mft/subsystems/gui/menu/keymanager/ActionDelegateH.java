/*
 * Action listener that turns every action event into the public key dialog's onDecline.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegateH implements ActionListener {

    final PublicKeyDialog dialog;

    ActionDelegateH(PublicKeyDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onDecline();
    }
}
