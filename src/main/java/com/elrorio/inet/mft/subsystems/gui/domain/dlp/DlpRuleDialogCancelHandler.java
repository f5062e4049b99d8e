/*
 * Forwards each action event to DlpRuleDialog.onCancel, the same method the window-closing handler
 * calls.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpRuleDialogCancelHandler implements ActionListener {

    final DlpRuleDialog dialog;

    DlpRuleDialogCancelHandler(DlpRuleDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
