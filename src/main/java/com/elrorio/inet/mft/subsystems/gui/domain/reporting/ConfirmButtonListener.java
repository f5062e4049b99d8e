/*
 * Forwards each action event from its button to ReportDialog2.confirm on the dialog passed at
 * construction, with no checks of its own.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmButtonListener implements ActionListener {
    final ReportDialog2 dialog;

    //region Constructors
    ConfirmButtonListener(ReportDialog2 dialog) {
        this.dialog = dialog;
    }

    //endregion
    //region Methods 
    public void actionPerformed(ActionEvent actionEvent) {
        dialog.confirm();
    }
}
