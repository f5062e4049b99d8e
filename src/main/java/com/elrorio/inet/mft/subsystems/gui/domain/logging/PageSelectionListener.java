/*
 * Item listener that makes its LogSettingsPanel show the card for the current combo selection on
 * each item state change.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PageSelectionListener implements ItemListener {

    final LogSettingsPanel owner;

    PageSelectionListener(LogSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A change of selection fires both a DESELECTED and a SELECTED event. Each one shows
        // whatever is selected at that moment, so the last call leaves the new page visible.
        owner.showSelected();
    }
}
