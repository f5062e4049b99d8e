/*
 * Hands each action event to InputDialog.onCancel, which InputDialogWindowListener also calls when
 * the window closes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InputDialogCancelListener implements ActionListener {

    final InputDialog owner;

    InputDialogCancelListener(InputDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
