/*
 * Action listener that turns every action event into the public key dialog's onRemove, discarding
 * the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FdActionListener implements ActionListener {

    final PublicKeyDialog owner;


    FdActionListener(PublicKeyDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onRemove();
    }
}
