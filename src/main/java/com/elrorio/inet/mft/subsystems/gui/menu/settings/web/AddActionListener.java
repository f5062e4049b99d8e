/*
 * Forwards each click of the add button to WebPropertiesPanel.onAdd, which hands it to the panel's
 * registered settings listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener {
    final WebPropertiesPanel outer;

    AddActionListener(WebPropertiesPanel webPropertiesPanel) {
        outer = webPropertiesPanel;
    }

    public void actionPerformed(ActionEvent e) {
        outer.onAdd();
    }
}
