/*
 * Hands each action event to IPAccessRuleDialog.onCancel, the same handler DialogWindowListener
 * uses when the window is closing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener {

    final IPAccessRuleDialog owner;

    DialogCancelListener(IPAccessRuleDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
