/*
 * Forwards any action event it receives to the cancel handler of the KeyChoiceDialog given at
 * construction, without reading the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
    final KeyChoiceDialog dialog;

    ApplyActionListener( KeyChoiceDialog dialog ) {
        this.dialog = dialog;
    }

    public void actionPerformed( ActionEvent e ) {
        dialog.onCancel();
    }
}
