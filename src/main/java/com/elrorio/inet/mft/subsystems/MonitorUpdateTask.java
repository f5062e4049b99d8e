package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;

class MonitorUpdateTask implements Runnable {
    final DirectoryMonitorUpdatedEvent event;
    final DirectoryMonitorService service;

    MonitorUpdateTask(DirectoryMonitorService service, DirectoryMonitorUpdatedEvent event) {
        this.service = service;
        this.event = event;
    }

    public void run() {
        try {
            service.applyUpdate(event);
            service.monitorStore.storeMonitor(event.getDomainName(), event.getMonitor());
        } catch (Exception e) {
            service.logError(e);
        }
    }
}
