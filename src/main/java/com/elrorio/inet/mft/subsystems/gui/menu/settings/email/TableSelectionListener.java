/*
 * Forwards every selection event, including intermediate adjusting ones, to the panel's
 * handleSelectionChange, which enables edit and remove when a row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final EmailSettingsPanel2 owner;

    TableSelectionListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void valueChanged(ListSelectionEvent listselectionevent) {
        owner.handleSelectionChange();
    }
}
