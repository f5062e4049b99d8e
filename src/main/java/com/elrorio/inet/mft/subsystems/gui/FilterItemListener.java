/*
 * Re-runs the dialog's applyFilter on every item state change of the filter combo box, ignoring
 * which item the event names.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterItemListener implements ItemListener {
    final ElementSelectionDialog dialog;

    FilterItemListener(ElementSelectionDialog elementSelectionDialog) {
        this.dialog = elementSelectionDialog;
    }

    public void itemStateChanged(ItemEvent event) {
        this.dialog.applyFilter();
    }
}
