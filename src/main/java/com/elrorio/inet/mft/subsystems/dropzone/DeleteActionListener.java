/*
 * Button listener that calls onDelete on the drop zone configuration panel each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
    final DropZoneConfigPanel owner;

    DeleteActionListener(DropZoneConfigPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onDelete();
    }
}
