/*
 * Forwards every action event to the panel's showAccountDetails and ignores the event's contents.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener {

    final AccountsTablePanel panel;


    ForwardingActionListener(AccountsTablePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.showAccountDetails();
    }
}
