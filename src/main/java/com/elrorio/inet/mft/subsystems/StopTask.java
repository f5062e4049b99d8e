/*
 * Runnable that makes one call to clearScanState on the directory monitor service it holds.
 */
package com.elrorio.inet.mft.subsystems;

class StopTask implements Runnable {
    final DirectoryMonitorService2 service;

    StopTask(DirectoryMonitorService2 service) {
        this.service = service;
    }

    public void run() {
        service.clearScanState();
    }
}
