/*
 * Reacts to any selection change by enabling the panel's removeAllAction only while availableList
 * has a selected row, and addAllAction only while availableList holds at least one entry; the
 * event itself is not read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AssignedListSelectionListener implements ListSelectionListener {
    final GroupMembersPanel panel;

    AssignedListSelectionListener(GroupMembersPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = panel.availableList.getSelectedIndex() >= 0;
        panel.removeAllAction.setEnabled(enabled);
        panel.addAllAction.setEnabled(panel.availableList.getModel().getSize() > 0);
    }
}
