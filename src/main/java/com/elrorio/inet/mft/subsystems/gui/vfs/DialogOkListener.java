/*
 * Passes each action event to the DataLossPreventionDialog's onOk; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOkListener implements ActionListener {

    final DataLossPreventionDialog dialog;

    DialogOkListener(DataLossPreventionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOk();
    }
}
