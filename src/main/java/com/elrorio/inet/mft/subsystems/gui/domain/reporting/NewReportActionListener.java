/*
 * Button listener that ignores the event's details and calls the reports view's onNewReport
 * handler on every action.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewReportActionListener
    implements ActionListener {

    final ReportsView view;

    NewReportActionListener(ReportsView view) {
        this.view = view;
    }

    public void actionPerformed(ActionEvent e) {
        view.onNewReport();
    }
}
