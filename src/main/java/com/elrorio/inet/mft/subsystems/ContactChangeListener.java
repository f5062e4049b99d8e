/*
 * Callback for contact changes: an update passes the task with the old and new contact, and a
 * deletion passes only the task.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactChangeListener {

    void contactUpdated(ContactUpdateTask contactUpdateTask, Contact oldContact, Contact newContact);

    void contactDeleted(ContactUpdateTask contactUpdateTask);
}
