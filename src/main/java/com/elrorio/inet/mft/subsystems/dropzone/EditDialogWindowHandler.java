/*
 * Window listener that turns the edit dialog's window-closing event into a call to its onClose.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EditDialogWindowHandler extends WindowAdapter {
    final DropZoneEditDialog owner;

    EditDialogWindowHandler(DropZoneEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onClose();
    }
}
