/*
 * Links WebSettingsPanel2's enable check box to its dependent check box: selecting the first
 * disables the second, and clearing it enables the second again.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleEnableListener implements ItemListener {
    final WebSettingsPanel2 outer;

    ToggleEnableListener(WebSettingsPanel2 webSettingsPanel2) {
        outer = webSettingsPanel2;
    }

    public void itemStateChanged(ItemEvent e) {
        outer.dependentCheckBox.setEnabled(ItemEvent.DESELECTED == e.getStateChange());
    }
}
