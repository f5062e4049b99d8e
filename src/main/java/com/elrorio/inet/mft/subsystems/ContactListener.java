/*
 * Callback for a contact import: one method receives the imported contacts, the other reports
 * cancellation, and both name the task involved.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactListener {
    public void onContactsImported(ContactLoadTask task, Contact[] contacts);

    public void onImportCancelled(ContactLoadTask task);
}
