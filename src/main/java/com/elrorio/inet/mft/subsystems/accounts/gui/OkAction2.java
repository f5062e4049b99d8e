/*
 * Button action that confirms the group dialog by calling its confirm method each time it fires.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkAction2 implements ActionListener {

    final GroupDialog dialog;

    OkAction2(GroupDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.confirm();
    }
}
