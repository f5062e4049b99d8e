/*
 * Forwards each click on the settings panel's secondary button to
 * WebSettingsPanel.onSecondaryClicked and ignores the event's own details.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryButtonListener implements ActionListener {
    final WebSettingsPanel panel;

    SecondaryButtonListener(WebSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onSecondaryClicked();
    }
}
