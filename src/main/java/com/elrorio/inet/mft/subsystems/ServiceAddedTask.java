/*
 * Runnable that logs a service-added event, registers the event's descriptor under its domain
 * through the failover service's manager, and for most descriptors starts the service as well.
 * Exceptions from any step go to logSyncError.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceAddedEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;

class ServiceAddedTask implements Runnable {

    final ServiceAddedEvent event;
    final FailoverService domainHost;

    ServiceAddedTask(FailoverService domainHost, ServiceAddedEvent event) {
        this.domainHost = domainHost;
        this.event = event;

    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            String domainName = event.getDomainName();
            ServiceDescriptor serviceDescriptor = event.getDescriptor();
            domainHost.manager.addService(domainName, serviceDescriptor);
            // Transport service descriptors are only added, not started. Every other descriptor
            // type is started right after addService succeeds. If addService throws, no start is
            // attempted.
            if (!(serviceDescriptor instanceof TransportServiceDescriptor)) {
                domainHost.manager.startService(domainName, serviceDescriptor);
            }
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
