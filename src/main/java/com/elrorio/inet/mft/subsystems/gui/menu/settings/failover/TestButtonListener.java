/*
 * Hands every action event it receives to the owning FailoverSettingsPanel's fireTestRequested
 * method and never looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestButtonListener implements ActionListener {

    final FailoverSettingsPanel owner;

    TestButtonListener(FailoverSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.fireTestRequested();
    }
}
