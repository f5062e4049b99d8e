/*
 * Runnable that applies a reverse-proxy update for a FailoverService: it passes the event to
 * FailoverService.access$100, then stores the domain's reverse proxy through the service's
 * manager. Any exception is handed to access$300 instead of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;

class ReverseProxyUpdateTask implements Runnable {
    final ReverseProxyUpdatedEvent event;
    final FailoverService domainHost;

    ReverseProxyUpdateTask(FailoverService domainHost, ReverseProxyUpdatedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            FailoverService.access$100(this.domainHost, this.event);
            this.domainHost.manager.storeReverseProxy(this.event.getDomainName(), this.event.getReverseProxy());
        } catch (Exception e) {
            FailoverService.access$300(this.domainHost, e);
        }

    }
}
