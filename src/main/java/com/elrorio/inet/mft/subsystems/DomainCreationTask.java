package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.events.DomainCreatedEvent;

class DomainCreationTask implements Runnable {

    final DomainCreatedEvent event;
    final Domain domain;
    final DomainHost domainHost;

    DomainCreationTask(DomainHost domainHost, DomainCreatedEvent event, Domain domain) {
        this.domainHost = domainHost;
        this.event = event;
        this.domain = domain;
    }

    public void run() {
        try {
            domainHost.dispatch(event);
            domainHost.pipe(domain, domainHost.configuration.getIpSubstitutor(), domainHost.configuration.isForceStart());
        } catch (Exception exception) {
            domainHost.handleError(exception);
        }
    }

}
