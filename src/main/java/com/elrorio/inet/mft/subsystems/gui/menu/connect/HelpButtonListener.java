/*
 * Action listener that turns every action event into the connect dialog's onHelp, discarding the
 * event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpButtonListener implements ActionListener {

    final ConnectDialog owner;

    HelpButtonListener(ConnectDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onHelp();
    }
}
