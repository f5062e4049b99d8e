/*
 * Calls updateButtons on the owning FailoverPanel after every list selection change, so the
 * buttons follow the current table selection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {

    final FailoverPanel owner;

    SelectionListener(FailoverPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.updateButtons();
    }
}
