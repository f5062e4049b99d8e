package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;

class ReverseProxyDeleteTask implements Runnable {
    final DomainHost domainHost;
    final ReverseProxyDeletedEvent event;

    ReverseProxyDeleteTask(DomainHost domainHost, ReverseProxyDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.onDeleteReverseProxy(event);
            domainHost.manager.deleteReverseProxy(event.getDomainName(), event.getReverseProxyName());
        } catch (Exception e) {
            domainHost.handle(e);
        }
    }

}
