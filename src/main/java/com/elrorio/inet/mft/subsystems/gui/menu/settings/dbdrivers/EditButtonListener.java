/*
 * Hands every action event it receives to the owning DriverListPanel's addDriver method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditButtonListener implements ActionListener {

    final DriverListPanel owner;

    EditButtonListener(DriverListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.addDriver();
    }
}
