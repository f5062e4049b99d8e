/*
 * Forwards a button's action event to the owning EntryFormPanel's onCancel, which hands the panel
 * to its ToolbarListener.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final EntryFormPanel owner;

    CancelActionListener(EntryFormPanel panel) {
        owner = panel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.onCancel();
    }
}
