/*
 * Forwards every click of the button it is attached to into ReportDialog2.cancel on the dialog it
 * was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
    final ReportDialog2 dialog;

    //region Constructors
    CancelButtonListener(ReportDialog2 dialog) {
        this.dialog = dialog;
    }

    //endregion
    //region Methods 
    public void actionPerformed(ActionEvent actionEvent) {
        dialog.cancel();
    }
}
