/*
 * Runs on the failover service's single-thread executor to log a directory-monitor update and
 * store that monitor under its domain name through the service's manager. Any exception is logged
 * as a sync error and not rethrown, so the failure stays inside this task and the executor thread
 * goes on to later tasks.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;

class DirectoryMonitorStorer implements Runnable {
    final DirectoryMonitorUpdatedEvent event;
    final FailoverService domainHost;

    DirectoryMonitorStorer(FailoverService domainHost, DirectoryMonitorUpdatedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.storeMonitor(event.getDomainName(), event.getMonitor());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
