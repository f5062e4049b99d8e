package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;

class ReverseProxyUpdateTask implements Runnable {
    final ReverseProxyUpdatedEvent event;
    final DomainHost domainHost;

    ReverseProxyUpdateTask(DomainHost domainHost, ReverseProxyUpdatedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            DomainHost.access$100(this.domainHost, this.event);
            this.domainHost.manager.storeReverseProxy(this.event.getDomainName(), this.event.getReverseProxy());
        } catch (Exception e) {
            DomainHost.access$300(this.domainHost, e);
        }

    }
}
