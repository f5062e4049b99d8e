/*
 * Passes every action event it is registered for to the owning DomainPanel's onToggle; the event's
 * own details are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToggleButtonListener implements ActionListener {

    private final DomainPanel owner;

    ToggleButtonListener(DomainPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onToggle();
    }
}
