/*
 * Forwards an OK button press to the dialog, which hands itself to the controller's onConfirm
 * callback.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EmailDialogOkListener implements ActionListener {

    final EmailEditDialog dialog;

    EmailDialogOkListener(EmailEditDialog aDialog) {
        dialog = aDialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.fireOk();
    }

}
