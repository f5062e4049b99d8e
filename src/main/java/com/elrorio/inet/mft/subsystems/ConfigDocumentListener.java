/*
 * Reports each text insertion or removal in a document to the partner editor dialog's
 * onNameChanged handler, so the dialog reacts to every edit of the text.
 */
package com.elrorio.inet.mft.subsystems;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ConfigDocumentListener implements DocumentListener {
    final PartnerEditorDialog dialog;

    ConfigDocumentListener(PartnerEditorDialog dialog) {
        this.dialog = dialog;
    }

    public void insertUpdate(DocumentEvent e) {
        dialog.onNameChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        dialog.onNameChanged();
    }

    /**
     * Attribute-only changes are ignored because they do not alter the document text.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
