/*
 * Forwards a closing window to the group dialog's onWindowClosing, so closing through the window
 * frame takes the same route as the dialog.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GroupWindowListener extends WindowAdapter {

    final GroupDialog dialog;

    GroupWindowListener(GroupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onWindowClosing();
    }
}
