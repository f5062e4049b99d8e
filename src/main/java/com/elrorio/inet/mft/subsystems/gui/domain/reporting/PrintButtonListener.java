/*
 * Calls ReportPreviewDialog.print on the dialog given at construction whenever its button fires,
 * without reading the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintButtonListener implements ActionListener {
    final ReportPreviewDialog dialog;

    //region Constructors
    PrintButtonListener(ReportPreviewDialog dialog) {
        this.dialog = dialog;
    }

    //endregion
    //region Methods

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.print();
    }
}
