/*
 * Makes closing the DlpRuleForm window act like Cancel. It calls onCancel, since the dialog itself
 * does nothing on close.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PatternRuleDialogCloser extends WindowAdapter {

    final DlpRuleForm dialog;

    PatternRuleDialogCloser(DlpRuleForm dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
