/*
 * Hands every action event it receives to the owning FailoverPanel's onEdit method and never looks
 * at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditListener implements ActionListener {

    final FailoverPanel owner;

    EditListener(FailoverPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onEdit();
    }
}
