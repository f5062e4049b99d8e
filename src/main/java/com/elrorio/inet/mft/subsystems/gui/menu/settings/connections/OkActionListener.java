/*
 * Hands each action event to the owning ConnectionDialog's onOk, the counterpart of
 * CancelActionListener's onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final ConnectionDialog owner;

    OkActionListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOk();
    }
}
