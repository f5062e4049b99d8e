/*
 * Document listener that calls notifySubmit on the dialog for every insert, removal or attribute
 * change of the watched text, so each edit is reported at once.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DropZoneDialogPathListener implements DocumentListener {
    final DropZoneDialog owner;

    DropZoneDialogPathListener(DropZoneDialog owner) {
        this.owner = owner;
    }

    public void insertUpdate(DocumentEvent e) {
        owner.notifySubmit();
    }

    public void removeUpdate(DocumentEvent e) {
        owner.notifySubmit();
    }

    public void changedUpdate(DocumentEvent e) {
        owner.notifySubmit();
    }
}
