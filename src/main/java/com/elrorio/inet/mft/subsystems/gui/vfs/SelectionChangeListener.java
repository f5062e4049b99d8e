/*
 * Forwards every selection event from the entry table to DialogContext.onSelectionChanged,
 * including the intermediate events fired while the selection is still adjusting.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {

    final DialogContext context;

    SelectionChangeListener(DialogContext context) {
        this.context = context;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        context.onSelectionChanged();
    }
}
