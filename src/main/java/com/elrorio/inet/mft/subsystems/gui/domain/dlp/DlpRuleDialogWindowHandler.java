/*
 * Makes closing a DlpRuleDialog from its window frame act like Cancel, by calling the dialog's
 * onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DlpRuleDialogWindowHandler extends WindowAdapter {

    final DlpRuleDialog dialog;

    DlpRuleDialogWindowHandler(DlpRuleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
