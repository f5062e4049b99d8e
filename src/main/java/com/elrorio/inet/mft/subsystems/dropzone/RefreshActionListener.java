/*
 * Action listener that calls onPurge on the drop zone configuration panel each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
    final DropZoneConfigPanel owner;

    RefreshActionListener(DropZoneConfigPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onPurge();
    }
}
