/*
 * Hands every action event it receives to the owning DbDriverDialog's fireOk method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbDriverDialogOkListener implements ActionListener {

    final DbDriverDialog owner;

    DbDriverDialogOkListener(DbDriverDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.fireOk();
    }
}
