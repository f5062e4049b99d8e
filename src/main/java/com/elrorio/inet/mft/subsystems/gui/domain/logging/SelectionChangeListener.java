/*
 * Forwards each selection change in the LogSearchPanel table to updateButtons, including the
 * interim events fired while the user is still changing the selection.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {

    final LogSearchPanel outer;

    SelectionChangeListener(LogSearchPanel outer) {
        this.outer = outer;
    }

    public void valueChanged(ListSelectionEvent e) {
        outer.updateButtons();
    }
}
