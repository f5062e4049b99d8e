/*
 * Carries out one reverse-proxy deletion for the failover service. It hands the event to
 * logDebugEvent, asks the service's manager to delete the named proxy in the named domain, and
 * reports any exception through logSyncError instead of letting it escape.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;

class ReverseProxyDeleteTask implements Runnable {
    final FailoverService domainHost;
    final ReverseProxyDeletedEvent event;

    ReverseProxyDeleteTask(FailoverService domainHost, ReverseProxyDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteReverseProxy(event.getDomainName(), event.getReverseProxyName());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }

}
