/*
 * Button action that cancels the account dialog by calling its cancel method each time it fires.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction implements ActionListener {

    final AccountDialog dialog;

    CancelAction(AccountDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.cancel();
    }
}
