/*
 * Runnable that deletes the given domain by name through the host FailoverService's manager. It
 * logs the event first, and any exception is passed to the host's sync error logging instead of
 * leaving run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.DomainDeletedEvent;

class DomainDeleteTask implements Runnable {

    final DomainDeletedEvent event;
    final Domain domain;
    final FailoverService host;

    DomainDeleteTask(FailoverService host, DomainDeletedEvent event, Domain domain) {
        this.host = host;
        this.event = event;
        this.domain = domain;
    }

    public void run() {
        try {
            host.logDebugEvent(event);
            host.manager.deleteDomain(domain.getName());
        } catch (Exception e) {
            host.logSyncError(e);
        }
    }
}
