/*
 * Runnable that calls refreshScan on the DirectoryMonitorService2 given at construction each time
 * it runs.
 */
package com.elrorio.inet.mft.subsystems;

class DelegatingRunnable implements Runnable {

    final DirectoryMonitorService2 directoryMonitorService2;

    DelegatingRunnable(DirectoryMonitorService2 directoryMonitorService2) {
        this.directoryMonitorService2 = directoryMonitorService2;
    }

    public void run() {
        directoryMonitorService2.refreshScan();
    }
}
