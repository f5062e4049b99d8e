/*
 * Button listener that calls onAdd on the drop zone configuration panel each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener {
    final DropZoneConfigPanel owner;

    AddActionListener(DropZoneConfigPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onAdd();
    }
}
