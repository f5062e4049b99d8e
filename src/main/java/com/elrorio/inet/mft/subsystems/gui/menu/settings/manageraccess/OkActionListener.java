/*
 * Hands every action event it receives to the owning ManagerAccessDialog's onOk method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final ManagerAccessDialog owner;

    OkActionListener(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOk();
    }
}
