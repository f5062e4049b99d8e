/*
 * Wired to the edit dialog's OK button; it calls onSave, which passes the dialog to the
 * controller's updateAdministrator.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener3 implements ActionListener {

    final EditAdministratorDialog owner;

    OkActionListener3(EditAdministratorDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onSave();
    }
}
