/*
 * Forwards a Cancel button click to the owning ReportDialog, whose notifyCancel passes it to the
 * listener set by showDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ReportDialog dialog;

    CancelActionListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.notifyCancel();
    }

}
