/*
 * Forwards a button's action event to the owning EntryFormPanel's onOk, which hands the panel to
 * its ToolbarListener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    final EntryFormPanel owner;

    OkActionListener(EntryFormPanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.onOk();
    }
}
