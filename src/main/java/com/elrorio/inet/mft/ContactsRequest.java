/*
 * Holds a contact collection for a CreateRequestHandler. accept always reports true after the
 * handler runs, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ContactsRequest implements Request<CreateRequestHandler> {
	
    /**
     * Null until setContacts is called; the collection reference is stored as given, so later
     * changes the caller makes to it show through.
     */
    private Collection<Contact> contacts;

    public Collection<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(final Collection<Contact> contacts) {
        Assert.notNull(contacts);
        this.contacts = contacts;
    }

	public boolean accept(CreateRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
    	return true;
	}

	public void onNotHandled() throws RequestException {
    	throw new RequestNotHandledException(this);
    	
	}

}
