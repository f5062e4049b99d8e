/*
 * Forwards a Cancel button press to the dialog, whose fireCancel passes it on to the controller
 * given to show.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EmailDialogCancelListener implements ActionListener {

    final EmailEditDialog dialog;

    EmailDialogCancelListener(EmailEditDialog aDialog) {
        dialog = aDialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.fireCancel();
    }

}
