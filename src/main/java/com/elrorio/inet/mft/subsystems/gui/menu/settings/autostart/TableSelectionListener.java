/*
 * Relays every list selection change to AutoStartPanel.onSelectionChanged, including events where
 * getValueIsAdjusting is true, because the event is not checked.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final AutoStartPanel owner;

    TableSelectionListener(AutoStartPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.onSelectionChanged();
    }
}
