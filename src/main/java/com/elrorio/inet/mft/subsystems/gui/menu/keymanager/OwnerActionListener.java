/*
 * Button listener that forwards each press to the owning SecretKeyRingDialog's onDecline method,
 * holding no other state.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {

    final SecretKeyRingDialog owner;


    OwnerActionListener(SecretKeyRingDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onDecline();
    }
}
