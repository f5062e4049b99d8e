package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactListener {
    public void contactsChanged(ContactLoadTask task, Contact[] contacts);

    public void stateChanged(ContactLoadTask task);
}
