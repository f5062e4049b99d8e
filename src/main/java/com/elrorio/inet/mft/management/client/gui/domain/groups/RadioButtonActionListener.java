/*
 * Forwards each action event to ResourceSourcePanel.updateEnabledState with the event source cast
 * to JRadioButton, so it must only be registered on radio buttons.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonActionListener implements ActionListener {
    final ResourceSourcePanel panel;

    RadioButtonActionListener(ResourceSourcePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.updateEnabledState((JRadioButton) e.getSource());
    }
}
