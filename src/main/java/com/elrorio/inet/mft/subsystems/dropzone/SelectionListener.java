/*
 * List selection listener that makes the drop zone panel recompute its button states on every
 * selection change, including interim adjusting events.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {
    final DropZoneConfigPanel owner;

    SelectionListener(DropZoneConfigPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        owner.updateButtonState();
    }
}
