/*
 * Routes OK button clicks to IpMaskDialog.onOk, which hands the dialog to its presenter for
 * validation and saving.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogOkListener implements ActionListener {
    final IpMaskDialog dialog;

    DialogOkListener(IpMaskDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }
}
