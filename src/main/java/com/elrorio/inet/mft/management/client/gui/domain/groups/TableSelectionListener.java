/*
 * Whenever the group table's selection changes, enables the edit, test, delete and move buttons
 * together when a row is selected (getSelectedRow is not -1), and disables all four otherwise.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
    final GroupsTab tab;

    TableSelectionListener(GroupsTab groupsTab) {
        tab = groupsTab;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = tab.groupTable.getSelectedRow() != -1;
        tab.editButton.setEnabled(enabled);
        tab.testButton.setEnabled(enabled);
        tab.deleteButton.setEnabled(enabled);
        tab.moveButton.setEnabled(enabled);
    }
}
