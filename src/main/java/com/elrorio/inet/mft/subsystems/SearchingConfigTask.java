/*
 * Runnable that logs a searching-service configuration change and pushes the event's configuration
 * to the failover service's manager. Any exception is caught and passed to logSyncError.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.SearchingServiceConfigurationChangedEvent;

class SearchingConfigTask implements Runnable {

    final SearchingServiceConfigurationChangedEvent event;
    final FailoverService domainHost;

    SearchingConfigTask(FailoverService domainHost, SearchingServiceConfigurationChangedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.setSearchingServiceConfiguration(event.getConfiguration());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
