/*
 * Reacts to any selection change by enabling the panel's removeAction only while assignedList has
 * a selected row, and addAction only while assignedList holds at least one entry; the event itself
 * is not read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AvailableListSelectionListener implements ListSelectionListener {
    final GroupMembersPanel panel;

    AvailableListSelectionListener(GroupMembersPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = panel.assignedList.getSelectedIndex() >= 0;
        panel.removeAction.setEnabled(enabled);
        panel.addAction.setEnabled(panel.assignedList.getModel().getSize() > 0);
    }
}
