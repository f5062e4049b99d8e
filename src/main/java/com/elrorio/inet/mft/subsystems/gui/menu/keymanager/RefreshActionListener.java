/*
 * Forwards any action event to the KeyDetailsDialog2's cancel handler, given at construction; the
 * event is not examined.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final KeyDetailsDialog2 dialog;

    RefreshActionListener( KeyDetailsDialog2 dialog ) {
        this.dialog = dialog;
    }

    public void actionPerformed( ActionEvent e ) {
        dialog.onCancel();
    }
}
