/*
 * Forwards every action event it receives to the clipboard handler's fireCopy, ignoring the
 * event's details.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyActionListener implements ActionListener {

    final ClipboardMenuHandler menu;

    CopyActionListener(ClipboardMenuHandler menu) {
        this.menu = menu;
    }

    public void actionPerformed(ActionEvent e) {
        menu.fireCopy();
    }
}
