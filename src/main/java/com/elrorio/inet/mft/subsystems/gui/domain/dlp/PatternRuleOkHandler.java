/*
 * Forwards each action event to DlpRuleForm.onOk, which in turn passes the form to its listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PatternRuleOkHandler implements ActionListener {

    final DlpRuleForm dialog;

    PatternRuleOkHandler(DlpRuleForm dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onOk();
    }
}
