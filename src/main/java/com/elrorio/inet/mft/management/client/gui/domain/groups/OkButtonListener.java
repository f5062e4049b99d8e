/*
 * Routes each action event from its button to accept on the GroupMembersDialog it was built with,
 * and ignores the event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {

    private final GroupMembersDialog owner;

    OkButtonListener(GroupMembersDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.accept();
    }
}
