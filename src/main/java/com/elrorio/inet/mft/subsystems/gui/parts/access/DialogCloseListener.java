/*
 * Treats a window-close request on the dialog as a cancel, so closing the frame takes the same
 * path as the Cancel button.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
    final IpMaskDialog dialog;

    DialogCloseListener(IpMaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }
}
