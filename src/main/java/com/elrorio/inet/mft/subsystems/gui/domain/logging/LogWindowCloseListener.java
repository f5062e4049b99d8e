/*
 * Window listener that forwards the user's request to close the window to its TextInputDialog's
 * onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogWindowCloseListener extends WindowAdapter {

    final TextInputDialog dialog;

    LogWindowCloseListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onClose();
    }
}
