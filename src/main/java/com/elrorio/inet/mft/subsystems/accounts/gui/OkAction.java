/*
 * Forwards every action event, such as a button press, to the dialog's confirm method and ignores
 * the event details.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkAction implements ActionListener {

    final AccountDialog dialog;

    OkAction(AccountDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.confirm();
    }
}
