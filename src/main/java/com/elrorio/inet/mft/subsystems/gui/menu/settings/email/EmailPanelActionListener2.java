/*
 * Relays the properties panel button's action to EmailPropertiesPanel.notifyController, which
 * passes the panel to its controller's onPanelAction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EmailPanelActionListener2 implements ActionListener {
    final EmailPropertiesPanel panel;

    EmailPanelActionListener2(EmailPropertiesPanel aPanel) {
        panel = aPanel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.notifyController();
    }
}
