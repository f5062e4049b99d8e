/*
 * Action listener that calls onCancel on its drop zone edit dialog each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditDialogCancelHandler implements ActionListener {
    final DropZoneEditDialog owner;

    EditDialogCancelHandler(DropZoneEditDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCancel();
    }
}
