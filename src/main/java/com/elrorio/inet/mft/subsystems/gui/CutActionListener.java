/*
 * Forwards every action event it receives to the clipboard handler's fireCut, ignoring the event's
 * details.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CutActionListener implements ActionListener {

    final ClipboardMenuHandler menu;

    CutActionListener(ClipboardMenuHandler menu) {
        this.menu = menu;
    }

    public void actionPerformed(ActionEvent e) {
        menu.fireCut();
    }
}
