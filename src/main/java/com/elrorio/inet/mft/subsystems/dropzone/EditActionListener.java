/*
 * Button listener that calls onEdit on the drop zone configuration panel each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {
    final DropZoneConfigPanel owner;

    EditActionListener(DropZoneConfigPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onEdit();
    }
}
