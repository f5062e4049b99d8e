/*
 * Runs on a web service configuration change: logs the event at debug level, then calls a static
 * FailoverService helper with the host, the IP substitutor of the host's configuration and true.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;

class WebConfigChangedTask implements Runnable {
    final WebServiceConfigurationChangedEvent event;
    final FailoverService domainHost;

    WebConfigChangedTask(FailoverService domainHost, WebServiceConfigurationChangedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        // Any exception from the logging or the helper call is caught here and passed to
        // logSyncError, so run never throws an exception.
        try {
            domainHost.logDebugEvent(event);
            FailoverService.access$700(domainHost, domainHost.configuration.getIpSubstitutor(), true);
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
