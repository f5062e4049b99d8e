/*
 * Hands each action event to DbDriverDialog.fireCancel, the same method DbDriverDialogCloseAdapter
 * calls when the dialog window is closing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbDriverDialogCancelListener implements ActionListener {

    final DbDriverDialog owner;

    DbDriverDialogCancelListener(DbDriverDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.fireCancel();
    }
}
