/*
 * Routes an action event to TextInputDialog.onClose, which passes the dialog to its current
 * listener's onChanged; TextInputDialog registers it on its close button.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {

    final TextInputDialog dialog;

    DialogCloseListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onClose();
    }
}
