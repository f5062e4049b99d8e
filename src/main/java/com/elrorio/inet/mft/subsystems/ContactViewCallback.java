package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactViewCallback extends SubsystemMarker {

    void assign(ContactListPanel panel);

    void assignContact(ContactListPanel panel, Contact contact);

    void assignContacts(ContactListPanel panel, Contact ... contacts);

    void release(ContactListPanel panel);

}
