/*
 * Runnable that stores the contact of one ContactUpdatedEvent through the host FailoverService's
 * manager, under the context's name. It logs the event first, and any exception is passed to the
 * host's sync error logging instead of leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ContactUpdatedEvent;
import com.elrorio.util.event.EventContext;

class ContactStoreTask implements Runnable {

    final ContactUpdatedEvent event;
    final EventContext context;
    final FailoverService host;

    ContactStoreTask(FailoverService host, ContactUpdatedEvent event, EventContext context) {
        this.host = host;
        this.event = event;
        this.context = context;
    }

    public void run() {
        try {
            host.logDebugEvent(event);
            host.manager.storeContact(context.getName(), event.getContact());
        } catch (Exception e) {
            host.logSyncError(e);
        }
    }
}
