/*
 * Action listener that turns every action event into the list dialog's onCancelClicked, discarding
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction implements ActionListener {

    final TriggerListDialog dialog;

    CancelAction(TriggerListDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancelClicked();
    }
}
