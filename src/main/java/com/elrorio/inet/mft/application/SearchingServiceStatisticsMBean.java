package com.elrorio.inet.mft.application;

/**
 * Management interface of {@link SearchingServiceStatistics}.
 */
public interface SearchingServiceStatisticsMBean {
    /**
     * Standard MBean rule: the interface is named after the class plus MBean, and each getter
     * becomes a read-only attribute.
     */
    int getActiveThreadCount();

    long getQueuedTaskCount();
}
