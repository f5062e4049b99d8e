package com.elrorio.inet;

import com.elrorio.util.BitRate;

/**
 * Factory for {@link TransferThrottle}s.
 */
public interface RateLimiterFactory {

    /**
     * Creates a new rate limiter for the given rate.
     * @param maxBps the maximum rate in bits per second
     */
    TransferThrottle createLimiter(BitRate maxBps);

    /**
     * Creates a new rate limiter that allows bursts above the given rate.
     * @param maxBps the rate in bits per second
     */
    TransferThrottle createBurstLimiter(BitRate maxBps);

}
