/*
 * Action listener that forwards every action event to its WebThemePanel's requestCopyTheme and
 * ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionListener
implements ActionListener {
    final WebThemePanel panel;

    MenuActionListener(WebThemePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        this.panel.requestCopyTheme();
    }
}
