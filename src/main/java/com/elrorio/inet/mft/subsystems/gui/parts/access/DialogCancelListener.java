/*
 * Forwards the Cancel button's action events to the owning IpMaskDialog, which passes the
 * cancellation on to its presenter.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener {
    final IpMaskDialog dialog;

    DialogCancelListener(IpMaskDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }
}
