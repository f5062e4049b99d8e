/*
 * Action listener that turns every action event into the connect dialog's onConnect, discarding
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectButtonListener implements ActionListener {

    final ConnectDialog owner;

    ConnectButtonListener(ConnectDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onConnect();
    }
}
