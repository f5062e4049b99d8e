/*
 * Turns an OK button press into the simple dialog's onOk, which reports it to the subsystem
 * listener as onOpened; the event itself is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleDialogOkListener implements ActionListener {
    final SimpleSelectionDialog dialog;

    SimpleDialogOkListener(SimpleSelectionDialog simpleSelectionDialog) {
        this.dialog = simpleSelectionDialog;
    }

    public void actionPerformed(ActionEvent event) {
        this.dialog.onOk();
    }
}
