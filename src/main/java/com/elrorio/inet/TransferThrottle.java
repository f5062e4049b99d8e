/*
 * Throttle contract: set the connection count, read the period and delay, and track a transferred
 * count.
 */
package com.elrorio.inet;

public interface TransferThrottle {

    void setConnections(int connections);

    long getPeriod();

    void setTransferred(long transferred);

    long getDelay();

    long getTransferred();
}
