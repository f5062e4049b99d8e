/*
 * Action listener that turns every action event into the editor dialog's onConfirm, discarding the
 * event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionHandler implements ActionListener {

    final TriggerEditorDialog dialog;

    OkActionHandler(TriggerEditorDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onConfirm();
    }
}
