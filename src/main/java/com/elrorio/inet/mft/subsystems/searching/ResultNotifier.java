package com.elrorio.inet.mft.subsystems.searching;

import java.util.logging.Level;

/**
 * Drops the index of a location whose domain, account or group is gone.
 */
class ResultNotifier implements Runnable {
    final SearchingService searchingService;
    final Location location;

    ResultNotifier(SearchingService searchingService, Location location) {
        this.searchingService = searchingService;
        this.location = location;
    }

    /**
     * Failures are logged with the location rather than thrown, so the executing thread survives.
     */
    public void run() {
        try {
            searchingService.index.clearIndex(location);
        } catch (Throwable t) {
            searchingService.logger.log(Level.WARNING, String.valueOf(location), t);
        }
    }
}
