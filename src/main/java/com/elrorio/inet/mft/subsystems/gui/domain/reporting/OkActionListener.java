/*
 * Forwards an OK button click to the owning ReportDialog, which calls onOk on the listener given
 * to showDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final ReportDialog dialog;

    OkActionListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.notifyOk();
    }

}
