/*
 * Window listener that hands the dialog's window-closing event to onWindowClosing; other window
 * events keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DropZoneDialogWindowListener extends WindowAdapter {
    final DropZoneDialog owner;

    DropZoneDialogWindowListener(DropZoneDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing();
    }
}
