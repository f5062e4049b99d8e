/*
 * Read-only Swing list model over a supplied list of strings. Size and elements are read from that
 * list on each call, and this class fires no change events itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.util.List;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel {

    final TriggerDialog dialog;
    /**
     * Held by reference rather than copied, so reads reflect the caller's list as it stands at
     * that moment.
     */
    private final List<String> items;

    ItemListModel(TriggerDialog dialog, List<String> items) {
        this.dialog = dialog;
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }

    /**
     * An index outside 0 to size minus 1 throws from List.get.
     */
    public Object getElementAt(int index) {
        return items.get(index);
    }
}
