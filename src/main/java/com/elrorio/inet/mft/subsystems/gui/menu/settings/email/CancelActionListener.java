/*
 * Forwards a button press to the dialog's cancel handler, which calls its listener's
 * onEditCancelled with that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ListEntryDialog dialog;

    CancelActionListener(ListEntryDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }
}
