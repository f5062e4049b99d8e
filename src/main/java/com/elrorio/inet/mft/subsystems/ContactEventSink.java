package com.elrorio.inet.mft.subsystems;

/**
 * Receives the outcome of the dialog that adds a contact.
 */
public interface ContactEventSink {

    /**
     * Called with the dialog whose contact is to be added. cancelAdd gets the same dialog when
     * adding is abandoned.
     */
    void addContact(ConfigDialog dialog);

    void cancelAdd(ConfigDialog dialog);
}
