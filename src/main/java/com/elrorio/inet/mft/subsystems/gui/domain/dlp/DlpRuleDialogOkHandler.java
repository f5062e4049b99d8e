/*
 * Forwards each action event to DlpRuleDialog.onOk and ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpRuleDialogOkHandler implements ActionListener {

    final DlpRuleDialog dialog;

    DlpRuleDialogOkHandler(DlpRuleDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOk();
    }
}
