/*
 * Action listener that calls notifyCancel on its drop zone dialog each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DropZoneDialogCancelListener implements ActionListener {
    final DropZoneDialog owner;

    DropZoneDialogCancelListener(DropZoneDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.notifyCancel();
    }
}
