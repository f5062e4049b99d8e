/*
 * Recomputes the reports view's button states on every table selection change, including adjusting
 * events, since it never reads the event.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ReportSelectionListener
    implements ListSelectionListener {

    final ReportsView view;

    ReportSelectionListener(ReportsView view) {
        this.view = view;
    }

    public void valueChanged(ListSelectionEvent e) {
        view.updateButtonStates();
    }

}
