/*
 * Runnable that logs a contact-deletion event and then has the failover service's manager delete
 * the event's contact under the context's name. Any exception is caught and handed to
 * logSyncError, so run never throws.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ContactDeletedEvent;
import com.elrorio.util.event.EventContext;

class ContactDeletedTask implements Runnable {

    final ContactDeletedEvent event;
    final EventContext context;
    final FailoverService domainHost;

    ContactDeletedTask(FailoverService domainHost, ContactDeletedEvent event, EventContext context) {
        this.domainHost = domainHost;
        this.event = event;
        this.context = context;

    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteContact(context.getName(), event.getContact());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
