/*
 * Operations a contact list view offers its controller: add or replace, remove, bulk-set and query
 * contacts, register a typed callback, and show error, no-selection, failure and notice messages.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactView<T extends SubsystemMarker>
{
    public void putContact(Contact contact);

    public void removeContact(Contact contact);

    public void setContacts(Contact... contacts);

    public boolean hasContact(Contact contact);

    public void setListener(T listener);

    public void showError(String error);

    public void showNoSelection(String error);

    public void showFailure(String error);

    public void showNotice(String notice);
}
