/*
 * Routes clicks from the Test button to EmailSettingsPanel.onTest, which in turn notifies the
 * panel's settings controller with the panel itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EmailPanelActionListener implements ActionListener {

    final EmailSettingsPanel owner;

    EmailPanelActionListener(EmailSettingsPanel emailSettingsPanel) {
        owner = emailSettingsPanel;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onTest();
    }
}
