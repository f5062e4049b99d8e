/*
 * Turns a window-closing request into a call to onWindowClosing on the owning GroupMembersDialog.
 * All other window events keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowListener extends WindowAdapter {

    private final GroupMembersDialog owner;

    DialogWindowListener(GroupMembersDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing();
    }
}
