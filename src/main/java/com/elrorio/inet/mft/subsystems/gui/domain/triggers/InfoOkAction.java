/*
 * Action listener that turns every action event into the info dialog's confirm, discarding the
 * event.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfoOkAction implements ActionListener {

    final TriggerInfoDialog dialog;

    InfoOkAction(TriggerInfoDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.confirm();
    }
}
