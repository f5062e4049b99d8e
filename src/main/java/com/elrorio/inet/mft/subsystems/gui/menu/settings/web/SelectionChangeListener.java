/*
 * Passes combo box selection changes from WebPropertiesPanel on to its onSelectionChange hook.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionChangeListener implements ItemListener {
    final WebPropertiesPanel outer;

    SelectionChangeListener(WebPropertiesPanel webPropertiesPanel) {
        outer = webPropertiesPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        // Swing also fires DESELECTED for the item that loses selection, so this filter keeps it
        // to one call per change.
        if (ItemEvent.SELECTED == e.getStateChange()) {
            outer.onSelectionChange();
        }
    }
}
