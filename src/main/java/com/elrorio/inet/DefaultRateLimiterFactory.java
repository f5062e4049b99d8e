package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.Time;

/**
 * Default {@link RateLimiterFactory} implementation.
 * @see BandwidthLimiter
 * @see RateController
 */
public class DefaultRateLimiterFactory implements RateLimiterFactory {

    private static final Time interval = Time.millis(200);

    private static final long burstSize = 100000;

    private static final Time burstWindow = Time.seconds(60);


    /**
     * Creates a {@link BandwidthLimiter}
     */
    @Override
    public TransferThrottle createLimiter(BitRate maxBps) {
        return new BandwidthLimiter(maxBps, interval);
    }

    /**
     * Creates a {@link RateController}
     */
    @Override
    public TransferThrottle createBurstLimiter(BitRate maxBps) {
        return new RateController(maxBps, interval, burstSize, burstWindow);
    }
}
