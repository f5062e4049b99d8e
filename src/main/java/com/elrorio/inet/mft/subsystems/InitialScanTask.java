/*
 * Runnable that makes one call to scanAndPersist on the directory monitor service it was built
 * with.
 */
package com.elrorio.inet.mft.subsystems;

class InitialScanTask implements Runnable {
    final DirectoryMonitorService2 service;

    InitialScanTask(DirectoryMonitorService2 service) {
        this.service = service;
    }

    public void run() {
        service.scanAndPersist();
    }
}
