/*
 * Refreshes the owning ConnectionDialog on every item state change, whichever item or state caused
 * it.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {
    final ConnectionDialog owner;

    ItemChangeListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        owner.refresh();
    }
}
