/*
 * Forwards each click on the settings panel's primary button to WebSettingsPanel.onPrimaryClicked
 * and ignores the event's own details.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryButtonListener implements ActionListener {
    final WebSettingsPanel panel;

    PrimaryButtonListener(WebSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onPrimaryClicked();
    }
}
