/*
 * Runnable that logs a domain-description change and passes the event's domain name and
 * description to the failover service's manager. Exceptions are caught and sent to logSyncError
 * rather than thrown.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;

class DomainDescriptionTask implements Runnable {

    final DomainDescriptionChangedEvent event;
    final FailoverService domainHost;

    DomainDescriptionTask(FailoverService domainHost, DomainDescriptionChangedEvent event) {
        this.domainHost = domainHost;
        this.event = event;

    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.setDomainDescription(event.getDomainName(), event.getDescription());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
