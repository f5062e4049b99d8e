/*
 * Schedules itself on a shared daemon timer when constructed, first after one period and then
 * every period, and each run rebuilds all indexes through ReindexTask2.
 */
package com.elrorio.inet.mft.subsystems.searching;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Rebuilds all indexes periodically, every given number of milliseconds, until cancelled.
 */
class ReindexTask extends TimerTask {
    /**
     * One daemon thread serves all instances and does not keep the JVM alive; their runs execute
     * one after another.
     */
    private static final Timer timer = new Timer(ReindexTask.class.getSimpleName(), true);

    final SearchingService searchingService;

    ReindexTask(SearchingService searchingService, long period) {
        this.searchingService = searchingService;
        // Each new instance starts itself. A period of zero or less makes schedule throw.
        timer.schedule(this, period, period);
    }

    public void run() {
        new ReindexTask2(searchingService).run();
    }
}
