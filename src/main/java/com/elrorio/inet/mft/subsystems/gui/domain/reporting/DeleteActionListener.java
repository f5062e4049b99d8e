/*
 * Routes a button's action event to ReportsView.onExportReport, keeping the view it was built with
 * and no other state.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {

    final ReportsView reportsView;

    DeleteActionListener(ReportsView reportsView) {
        this.reportsView = reportsView;
    }

    public void actionPerformed(ActionEvent e) {
        reportsView.onExportReport();
    }

}
