/*
 * Hands every action event it receives to the owning ManagerAccessDialog's onCancel method, the
 * counterpart of OkActionListener's onOk.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final ManagerAccessDialog owner;

    CancelActionListener(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
