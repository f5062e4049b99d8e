/*
 * Turns a window-closing event on a ReportDialog into a call to notifyCancel, so closing the frame
 * counts as cancelling the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ViewCloseAdapter
    extends WindowAdapter {

    final ReportDialog dialog;

    ViewCloseAdapter(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.notifyCancel();
    }

}
