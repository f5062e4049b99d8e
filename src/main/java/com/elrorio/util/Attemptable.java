package com.elrorio.util;

import java.util.concurrent.Callable;

/**
 * Calls an operation until it succeeds, at most a given number of times, waiting between attempts.
 * @param <T> the result type of the operation
 */
public class Attemptable<T> implements Callable<T> {

    private final Callable<T> operation;
    private final long interval;
    private final int attempts;

    /**
     * @param operation the operation
     * @param interval the time to wait between two attempts, in milliseconds
     * @param attempts the largest number of attempts (at least 1)
     */
    public Attemptable(Callable<T> operation, long interval, int attempts) {
        Assert.notNull(operation);
        // An interval of 0 retries at once.
        Assert.greaterOrEqual(interval, 0L, null);
        Assert.greater(attempts, 0L, null);
        this.operation = operation;
        this.interval = interval;
        this.attempts = attempts;
    }

    /**
     * @return the result of the first attempt that succeeds
     * @throws Exception the failure of the last attempt, or InterruptedException if interrupted while waiting
     */
    public T call() throws Exception {
        // Attempts count from 1. With attempts = 3, the operation runs at most three times and
        // sleeps at most twice.
        for (int attempt = 1; ; attempt++) {
            try {
                return operation.call();
            } catch (Exception e) {
                if (attempt >= attempts) {
                    // Only the last failure is thrown; the exceptions of earlier attempts are
                    // dropped.
                    throw e;
                }
            }
            // Not reached after a success or after the last failure, so no wait follows the final
            // attempt.
            Thread.sleep(interval);
        }
    }
}
