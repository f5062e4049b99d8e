/*
 * Operations a contact list panel hands off: adding, editing, deleting one or more contacts, and
 * importing; each call receives the requesting panel.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactViewCallback extends SubsystemMarker {

    void showAddDialog(ContactListPanel panel);

    void showEditDialog(ContactListPanel panel, Contact contact);

    void deleteContacts(ContactListPanel panel, Contact... contacts);

    void importContacts(ContactListPanel panel);

}
