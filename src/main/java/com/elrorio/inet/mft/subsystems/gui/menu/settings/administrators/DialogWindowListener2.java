/*
 * Registered on EditAdministratorDialog's window; closing the window calls onConfirm, the same
 * path the cancel button takes, so it reports onEditCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener2 extends WindowAdapter {

    final EditAdministratorDialog owner;

    DialogWindowListener2(EditAdministratorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onConfirm();
    }
}
