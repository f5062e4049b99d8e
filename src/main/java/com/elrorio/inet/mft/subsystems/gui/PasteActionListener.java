/*
 * Forwards every action event it receives to the clipboard handler's firePaste, ignoring the
 * event's details.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasteActionListener implements ActionListener {

    final ClipboardMenuHandler menu;

    PasteActionListener(ClipboardMenuHandler menu) {
        this.menu = menu;
    }

    public void actionPerformed(ActionEvent e) {
        menu.firePaste();
    }
}
