/*
 * Routes a button's action event to ReportsView.onCopyReport, keeping the view it was built with
 * and no other state.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener {

    final ReportsView reportsView;

    ExportActionListener(ReportsView reportsView) {
        this.reportsView = reportsView;
    }

    public void actionPerformed(ActionEvent e) {
        reportsView.onCopyReport();
    }

}
