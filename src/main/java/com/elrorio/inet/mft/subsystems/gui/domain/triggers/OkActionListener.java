/*
 * Action listener that turns every action event into the trigger dialog's onOkClicked, discarding
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final TriggerDialog dialog;

    OkActionListener(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOkClicked();
    }
}
