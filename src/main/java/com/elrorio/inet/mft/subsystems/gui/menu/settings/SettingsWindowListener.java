/*
 * Makes closing the settings window act like Cancel by calling the owner's cancel; other window
 * events stay no-ops.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SettingsWindowListener extends WindowAdapter {

    final SettingsDialog owner;

    SettingsWindowListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.cancel();
    }
}
