/*
 * Runnable that logs its domain-created event at debug level through the FailoverService and then
 * calls FailoverService.access$800 with that host, the domain, the configuration's IP substitutor
 * and its force-start flag. Any exception is passed to logSyncError, so run never throws.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.DomainCreatedEvent;

class DomainCreationTask implements Runnable {

    final DomainCreatedEvent event;
    final Domain domain;
    final FailoverService domainHost;

    DomainCreationTask(FailoverService domainHost, DomainCreatedEvent event, Domain domain) {
        this.domainHost = domainHost;
        this.event = event;
        this.domain = domain;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            FailoverService.access$800(domainHost, domain, domainHost.configuration.getIpSubstitutor(), domainHost.configuration.isForceStart());
        } catch (Exception exception) {
            domainHost.logSyncError(exception);
        }
    }

}
