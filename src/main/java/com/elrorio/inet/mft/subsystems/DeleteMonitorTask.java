/*
 * Deferred deletion of a directory monitor. When run, it logs the DirectoryMonitorDeletedEvent
 * through the FailoverService, then has that service's manager delete the monitor named in the
 * event for its domain. Any exception goes to logSyncError instead of being thrown.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;

class DeleteMonitorTask implements Runnable {

    final DirectoryMonitorDeletedEvent event;
    final FailoverService domainHost;

    DeleteMonitorTask(FailoverService domainHost, DirectoryMonitorDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            domainHost.logDebugEvent(event);
            domainHost.manager.deleteMonitor(event.getDomainName(), event.getMonitorName());
        } catch (Exception e) {
            domainHost.logSyncError(e);
        }
    }
}
