/*
 * Passes every action event it is registered for to the owning LdapAccessPanel's
 * showFailoverDialog; the event's details are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FailoverButtonListener implements ActionListener {

    private final LdapAccessPanel owner;

    FailoverButtonListener(LdapAccessPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.showFailoverDialog();
    }
}
