/*
 * Each timer run asks the domain manager to fire its current-time notification.
 */
package com.elrorio.inet.mft.subsystems;

import java.util.TimerTask;

class CurrentTimeTask extends TimerTask {
    final DomainManager manager;

    CurrentTimeTask(DomainManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.fireCurrentTime();
    }
}
