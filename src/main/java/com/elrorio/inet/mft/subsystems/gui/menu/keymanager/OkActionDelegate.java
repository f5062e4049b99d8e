/*
 * Forwards every action event to the KeyImportDialog's onOkClick, ignoring the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionDelegate implements ActionListener {

    private final KeyImportDialog owner;

    OkActionDelegate(KeyImportDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOkClick();
    }

}
