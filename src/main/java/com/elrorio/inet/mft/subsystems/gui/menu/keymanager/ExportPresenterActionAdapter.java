/*
 * Action listener that turns every action event into the key manager panel's onExport, discarding
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportPresenterActionAdapter implements ActionListener {

    final KeyManagerPanel4 owner;

    ExportPresenterActionAdapter(KeyManagerPanel4 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onExport();
    }
}
