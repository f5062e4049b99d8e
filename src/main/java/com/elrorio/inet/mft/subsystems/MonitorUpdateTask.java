/*
 * Carries one directory-monitor update to the failover service. When run, it logs the event and
 * stores the monitor under its domain name through the service's manager. Any exception goes to
 * the service's sync-error log instead of propagating to the thread that runs it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;

class MonitorUpdateTask implements Runnable {
    final DirectoryMonitorUpdatedEvent event;
    final FailoverService service;

    MonitorUpdateTask(FailoverService service, DirectoryMonitorUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.logDebugEvent(event);
            service.manager.storeMonitor(event.getDomainName(), event.getMonitor());
        } catch (Exception e) {
            service.logSyncError(e);
        }
    }
}
