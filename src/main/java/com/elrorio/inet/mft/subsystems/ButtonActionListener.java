/*
 * Forwards each action event to handleAction on the ControlPanel given at construction, without
 * inspecting the event.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

    final ControlPanel controlPanel;

    ButtonActionListener(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public void actionPerformed(ActionEvent e) {
        controlPanel.handleAction();
    }
}
