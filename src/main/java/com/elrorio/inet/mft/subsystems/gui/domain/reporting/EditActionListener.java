/*
 * Routes a button's action event to ReportsView.onRunReport, keeping the view it was built with
 * and no other state.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {

    final ReportsView reportsView;

    EditActionListener(ReportsView reportsView) {
        this.reportsView = reportsView;
    }

    public void actionPerformed(ActionEvent e) {
        reportsView.onRunReport();
    }

}
