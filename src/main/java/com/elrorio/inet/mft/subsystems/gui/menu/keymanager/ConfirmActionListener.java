/*
 * Button listener that forwards every press to the owning KeyInfoDialog's confirm method, which
 * reports to that dialog's callback.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {

    final KeyInfoDialog owner;


    ConfirmActionListener(KeyInfoDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.confirm();
    }
}
