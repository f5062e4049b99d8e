/*
 * Wired to EditAdministratorDialog's cancel button; it calls onConfirm, which reports onEditCancel
 * to the dialog's controller.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final EditAdministratorDialog owner;

    CancelActionListener(EditAdministratorDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onConfirm();
    }
}
