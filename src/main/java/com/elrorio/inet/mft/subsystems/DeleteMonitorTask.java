package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;

class DeleteMonitorTask implements Runnable {

    final DirectoryMonitorDeletedEvent event;
    final DomainHost domainHost;

    DeleteMonitorTask(DomainHost domainHost, DirectoryMonitorDeletedEvent event) {
        this.domainHost = domainHost;
        this.event = event;
    }

    public void run() {
        try {
            DomainHost.logDebugEvent(domainHost, event);
            domainHost.manager.deleteMonitor(event.getDomainName(), event.getMonitorName());
        } catch (Exception e) {
            DomainHost.logSyncError(domainHost, e);
        }
    }
}
