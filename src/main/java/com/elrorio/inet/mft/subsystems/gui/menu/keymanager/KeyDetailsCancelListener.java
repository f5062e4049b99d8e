/*
 * Button listener that forwards each press to the owning KeyDetailsDialog's onCancel method,
 * holding no state beyond that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyDetailsCancelListener implements ActionListener {

    final KeyDetailsDialog owner;


    KeyDetailsCancelListener(KeyDetailsDialog owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
