/*
 * Passes each action event on to ReportPreviewDialog.dismiss for the dialog supplied when the
 * listener was created, ignoring the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DismissButtonListener implements ActionListener {
    final ReportPreviewDialog dialog;

    //region Constructors
    DismissButtonListener(ReportPreviewDialog dialog) {
        this.dialog = dialog;
    }

    //endregion
    //region Methods

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.dismiss();
    }
}
