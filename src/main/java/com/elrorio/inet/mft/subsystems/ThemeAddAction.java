/*
 * Action listener that passes every action event to the web theme panel's requestAddTheme and
 * ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThemeAddAction implements ActionListener {
    final WebThemePanel webThemePanel;

    ThemeAddAction(WebThemePanel webThemePanel) {
        this.webThemePanel = webThemePanel;
    }

    public void actionPerformed(ActionEvent e) {
        webThemePanel.requestAddTheme();
    }
}
