/*
 * Calls onGenerate on the EditAdministratorDialog, which asks the controller to show the password
 * dialog for that edit dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GenerateActionListener implements ActionListener {

    final EditAdministratorDialog owner;

    GenerateActionListener(EditAdministratorDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onGenerate();
    }
}
