/*
 * Action listener that turns every action event into the alert dialog's notifyAcknowledged,
 * discarding the event.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlertOkActionListener implements ActionListener {

    final AlertDialog dialog;

    AlertOkActionListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.notifyAcknowledged();
    }
}
