/*
 * Applies the management-access configuration carried by a change event to the FailoverService's
 * manager, logging the event at debug first. Any exception goes to logSyncError, so run never
 * throws to whatever executes it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ManagementAccessServiceConfigurationChangedEvent;

class ManagementAccessUpdateTask implements Runnable {
    final ManagementAccessServiceConfigurationChangedEvent event;
    final FailoverService domainHost;

    ManagementAccessUpdateTask(FailoverService host, ManagementAccessServiceConfigurationChangedEvent serviceConfigurationChangedEvent) {
        domainHost = host;

        event = serviceConfigurationChangedEvent;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.setManagementAccessServiceConfiguration(event.getConfiguration());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
