package com.elrorio.inet.mft.subsystems;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {
    final ItemSelectionPanel owner;

    ItemChangeListener(ItemSelectionPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        owner.refresh();
    }
}
