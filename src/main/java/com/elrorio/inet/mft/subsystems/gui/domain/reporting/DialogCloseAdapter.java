/*
 * Turns a window-closing event on a ReportDialog2 into a call to its cancel method, so closing the
 * frame counts as cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter
    extends WindowAdapter {

    final ReportDialog2 dialog;

    DialogCloseAdapter(ReportDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.cancel();
    }

}
