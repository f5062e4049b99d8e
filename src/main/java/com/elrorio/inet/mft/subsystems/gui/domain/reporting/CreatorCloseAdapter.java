/*
 * Routes a window-closing event to the preview dialog's dismiss method, so closing the frame takes
 * the same path as dismissing it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CreatorCloseAdapter
    extends WindowAdapter {

    final ReportPreviewDialog dialog;

    CreatorCloseAdapter(ReportPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.dismiss();
    }

}
