/*
 * Calls updateButtonStates on the owning DriverListPanel after every list selection change, so the
 * button states follow the current selection.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DriverSelectionListener implements ListSelectionListener {

    final DriverListPanel owner;

    DriverSelectionListener(DriverListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.updateButtonStates();
    }
}
