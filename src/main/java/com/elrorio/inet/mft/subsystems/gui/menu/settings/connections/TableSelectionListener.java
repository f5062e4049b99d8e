/*
 * Relays every selection change, including adjusting events, to
 * ConnectionsPanel.onSelectionChanged; it matches the autostart listener of the same name but
 * targets a different panel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final ConnectionsPanel owner;

    TableSelectionListener(ConnectionsPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        owner.onSelectionChanged();
    }
}
