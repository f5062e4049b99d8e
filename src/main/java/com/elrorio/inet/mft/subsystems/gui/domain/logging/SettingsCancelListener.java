/*
 * Relays an action event to LoggingSettingsPanel.onCancel, which notifies the panel's
 * SettingsListener; attachListeners registers it on the cancel button.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelListener implements ActionListener {

    final LoggingSettingsPanel panel;

    SettingsCancelListener(LoggingSettingsPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.onCancel();
    }
}
