/*
 * Sends each action event to onCancel of the owning AdministratorDialog; the event is unused and
 * no other state is kept.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdministratorDialogCancelListener implements ActionListener {

    final AdministratorDialog owner;

    AdministratorDialogCancelListener(AdministratorDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
