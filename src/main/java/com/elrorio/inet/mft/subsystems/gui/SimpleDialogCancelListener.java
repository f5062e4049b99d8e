/*
 * Forwards each action event to SimpleSelectionDialog.onCancel and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleDialogCancelListener implements ActionListener {

    final SimpleSelectionDialog dialog;

    SimpleDialogCancelListener(SimpleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
