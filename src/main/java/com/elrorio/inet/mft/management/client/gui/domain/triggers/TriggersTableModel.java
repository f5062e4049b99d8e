/*
 * Shows the owner's entries list as a two-column table, with the name in column 0 and the value in
 * column 1. The list is read live on every call, not copied, so the table reflects whatever the
 * list holds at that moment.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Pair;

import javax.swing.table.AbstractTableModel;

/** The trigger variables of TriggersPanel as a name/value table. */
final class TriggersTableModel extends AbstractTableModel {

    private final TriggersPanel owner;

    TriggersTableModel(TriggersPanel owner, Object unused) {
        this.owner = owner;
    }

    public int getRowCount() {
        // A null entries list shows as an empty table instead of failing.
        return owner.entries == null ? 0 : owner.entries.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        Pair<String, String> entry = owner.entries.get(row);
        // Any column other than 0 returns the value.
        return column == 0 ? entry.first : entry.second;
    }
}
