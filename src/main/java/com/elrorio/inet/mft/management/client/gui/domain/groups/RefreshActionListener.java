/*
 * On every action event, asks the GroupsTab to open its selected group again; the event itself is
 * ignored.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final GroupsTab tab;

    RefreshActionListener(GroupsTab tab) {
        this.tab = tab;
    }

    public void actionPerformed(ActionEvent e) {
        tab.openSelectedGroup();
    }
}
