/*
 * Action listener that calls notifyAccept on its drop zone dialog each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DropZoneDialogOkListener implements ActionListener {
    final DropZoneDialog owner;

    DropZoneDialogOkListener(DropZoneDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.notifyAccept();
    }
}
