/*
 * Action listener that turns every action event into the trigger dialog's activateSelection,
 * discarding the event.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectActionListener implements ActionListener {

    final TriggerDialog dialog;

    SelectActionListener(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.activateSelection();
    }
}
