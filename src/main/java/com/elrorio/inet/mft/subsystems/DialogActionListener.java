/*
 * Sends each action event to the control panel's onAction handler and ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
    final ControlPanel panel;

    DialogActionListener(ControlPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        panel.onAction();
    }
}
