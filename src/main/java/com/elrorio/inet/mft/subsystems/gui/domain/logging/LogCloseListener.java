/*
 * Window listener that resets its LogViewerDialog whenever the user asks to close the window.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogCloseListener extends WindowAdapter {

    final LogViewerDialog dialog;

    LogCloseListener(LogViewerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.reset();
    }
}
