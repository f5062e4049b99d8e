/*
 * Forwards each action event from the panel's browse button to PhoneFactorPanel.onBrowseAction and
 * ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionButtonListener implements ActionListener {
    final PhoneFactorPanel panel;

    ActionButtonListener(PhoneFactorPanel panel){
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.onBrowseAction();
    }
}
