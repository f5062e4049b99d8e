/*
 * Forwards any action event to the cancel handler of the TabbedButtonDialog passed in at
 * construction; the event itself is never read.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener2 implements ActionListener {

    final TabbedButtonDialog dialog;

    DelegatingActionListener2( TabbedButtonDialog dialog ) {
        this.dialog = dialog;
    }

    public void actionPerformed( ActionEvent e ) {
        dialog.onCancel();
    }
}
