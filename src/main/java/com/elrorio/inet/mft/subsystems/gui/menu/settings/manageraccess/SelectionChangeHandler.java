/*
 * Forwards every list selection event, adjusting ones included, to the owning IpAccessRulesPanel's
 * updateButtonStates. The event itself is never inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeHandler implements ListSelectionListener {

    final IpAccessRulesPanel owner;

    SelectionChangeHandler(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.updateButtonStates();
    }
}
