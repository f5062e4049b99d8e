/*
 * Action listener that passes every action on to requestDeleteTheme of the WebThemePanel given at
 * construction.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThemeCopyAction implements ActionListener {

    final WebThemePanel webThemePanel;

    ThemeCopyAction(WebThemePanel webThemePanel) {
        this.webThemePanel = webThemePanel;
    }

    public void actionPerformed(ActionEvent e) {
        webThemePanel.requestDeleteTheme();
    }
}
