/*
 * Applies the configuration from a ServiceConfigurationChangedEvent to the FailoverService's
 * manager for the event's domain, logging the event at debug first. Exceptions go to logSyncError
 * and never leave run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceConfigurationChangedEvent;

class ServiceConfigurationUpdateTask implements Runnable {
    final ServiceConfigurationChangedEvent event;
    final FailoverService domainHost;

    ServiceConfigurationUpdateTask(FailoverService host, ServiceConfigurationChangedEvent configurationChangedEvent) {
        domainHost = host;
        event = configurationChangedEvent;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.setServiceConfiguration(event.getDomainName(), event.getConfiguration());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
