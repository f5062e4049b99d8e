/*
 * Runnable whose only action is to clear the scan state of its DirectoryMonitorService2.
 */
package com.elrorio.inet.mft.subsystems;

class ServiceRefreshTask
implements Runnable {
    final DirectoryMonitorService2 service;

    ServiceRefreshTask(DirectoryMonitorService2 service) {
        this.service = service;
    }

    public void run() {
        this.service.clearScanState();
    }
}
