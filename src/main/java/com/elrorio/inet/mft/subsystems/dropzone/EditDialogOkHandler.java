/*
 * Action listener that calls onOk on its drop zone edit dialog each time it fires.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditDialogOkHandler implements ActionListener {
    final DropZoneEditDialog owner;

    EditDialogOkHandler(DropZoneEditDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOk();
    }
}
