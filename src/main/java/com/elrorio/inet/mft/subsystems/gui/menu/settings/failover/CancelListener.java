/*
 * Hands each action event to FailoverDialog.onCancel, the same handler CloseListener uses when the
 * window is closing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

    final FailoverDialog owner;

    CancelListener(FailoverDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
