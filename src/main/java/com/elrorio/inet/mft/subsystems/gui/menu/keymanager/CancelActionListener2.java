/*
 * Forwards every action event, such as a button press, to the held KeyManagerPanel4 by calling its
 * onDelete method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener2 implements ActionListener {

    final KeyManagerPanel4 panel;

    CancelActionListener2(KeyManagerPanel4 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.onDelete();
    }
}
