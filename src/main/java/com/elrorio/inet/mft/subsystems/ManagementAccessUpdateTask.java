package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;

class ManagementAccessUpdateTask implements Runnable {
    final ManagementAccessServiceConfigurationChangedEvent event;
    final DomainHost domainHost;

    ManagementAccessUpdateTask(DomainHost host, ManagementAccessServiceConfigurationChangedEvent serviceConfigurationChangedEvent) {
        domainHost = host;

        event = serviceConfigurationChangedEvent;
    }

    public void run() {
        try {
            domainHost.handleEvent(event);
            domainHost.manager.setManagementAccessServiceConfiguration(event.getConfiguration());
        } catch (Exception e) {
            domainHost.handleError(e);
        }
    }
}
