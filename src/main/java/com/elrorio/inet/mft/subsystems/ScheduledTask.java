/*
 * A timer task that, on each run, asks its DirectoryMonitorService2 owner to submit a rescan.
 */
package com.elrorio.inet.mft.subsystems;

import java.util.TimerTask;

class ScheduledTask extends TimerTask {

    final DirectoryMonitorService2 owner;

    ScheduledTask(DirectoryMonitorService2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.submitRescan();
    }
}
