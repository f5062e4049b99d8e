/*
 * Runnable that logs a group-updated event, then stores the event's group under its domain name
 * through the service's manager. Any exception is handed to the service's sync error log instead
 * of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;

class GroupUpdateTask implements Runnable {

    final GroupUpdatedEvent event;
    final FailoverService service;

    GroupUpdateTask(FailoverService service, GroupUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.logDebugEvent(event);
            service.manager.storeGroup(event.getDomainName(), event.getGroup());
        } catch (Exception e) {
            service.logSyncError(e);
        }
    }

}
