/*
 * Exposes the searching service's active thread count and queued task count as read-only JMX
 * attributes, with each getter asking the wrapped service again on every read.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.subsystems.searching.SearchingService;

/**
 * JMX view of the searching service's work load.
 */
public class SearchingServiceStatistics implements SearchingServiceStatisticsMBean {
    private final SearchingService service;

    public SearchingServiceStatistics(SearchingService service) {
        this.service = service;
    }

    public int getActiveThreadCount() {
        return service.getActiveThreadCount();
    }

    public long getQueuedTaskCount() {
        return service.getQueuedTaskCount();
    }
}
