/*
 * Passes each action event to onBrowse of the VfsItemDialog given at construction; the event is
 * not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseButtonListener implements ActionListener {

    final VfsItemDialog dialog;

    BrowseButtonListener(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onBrowse();
    }
}
