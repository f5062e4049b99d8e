package com.elrorio.inet.mft.subsystems;

/**
 * Receives the outcome of the dialog that edits a contact.
 */
public interface DialogCallback {

    /**
     * Each outcome hands back the dialog that produced it.
     */
    void updateContact(ContentDialog dialog);

    void cancelEdit(ContentDialog dialog);
}
