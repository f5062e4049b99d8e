/*
 * Calls cancel on the owning SettingsDialog when the button fires; SettingsWindowListener uses the
 * same cancel path.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final SettingsDialog owner;

    CancelButtonListener(SettingsDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.cancel();
    }
}
