/*
 * Calls disableSelectedAdministrator on the owning AdministratorPanel whenever the attached
 * control fires; nothing from the event is passed along.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableActionListener implements ActionListener {

    final AdministratorPanel owner;

    DisableActionListener(AdministratorPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.disableSelectedAdministrator();
    }
}
