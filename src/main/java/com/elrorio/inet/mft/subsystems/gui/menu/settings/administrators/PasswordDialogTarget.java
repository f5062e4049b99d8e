/*
 * Forwards every list selection change, including events whose value is still adjusting, to
 * updateButtonStates on the owning AdministratorPanel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PasswordDialogTarget implements ListSelectionListener {

    final AdministratorPanel owner;

    PasswordDialogTarget(AdministratorPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.updateButtonStates();
    }
}
