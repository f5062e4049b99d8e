/*
 * Forwards every action event to the control panel's onHelp method and ignores the event itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final ControlPanel controlPanel;

    CancelActionListener(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public void actionPerformed(ActionEvent e) {
        controlPanel.onHelp();
    }
}
