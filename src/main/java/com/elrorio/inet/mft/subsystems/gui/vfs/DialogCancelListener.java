/*
 * Passes each action event to the DataLossPreventionDialog's onCancel; the event itself is not
 * read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener {

    final DataLossPreventionDialog dialog;

    DialogCancelListener(DataLossPreventionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
