/*
 * Refreshes the owning TriggersPanel's button states on every selection event, including the ones
 * Swing sends while a selection is still adjusting.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class EntrySelectionListener implements ListSelectionListener {

    private final TriggersPanel owner;

    EntrySelectionListener(TriggersPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        owner.updateButtonState();
    }
}
