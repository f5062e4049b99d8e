/*
 * Forwards every AWT action event, whatever its source or command, to performAction on the control
 * panel given at construction.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDispatcher implements ActionListener {
    final ControlPanel controlPanel;

    ActionDispatcher(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public void actionPerformed(ActionEvent event) {
        this.controlPanel.performAction();
    }
}
