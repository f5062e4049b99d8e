package com.elrorio.util;

/**
 * A time limit that starts when it is created.
 */
public class Timeout {

    private final long value;
    private final long deadline;

    /**
     * @param value the length of the time limit, in milliseconds
     */
    public Timeout(long value) {
        this.value = value;
        // The deadline is fixed here, so the limit runs from construction, not from the first
        // check.
        this.deadline = System.currentTimeMillis() + value;
    }

    /**
     * @return the length of the time limit, in milliseconds
     */
    public long getValue() {
        return value;
    }

    /**
     * @return the milliseconds left before the limit, 0 once it is exceeded
     */
    public long remainedTime() {
        // A zero or negative length counts as exceeded at once.
        return Math.max(0L, deadline - System.currentTimeMillis());
    }

    public boolean isExceeded() {
        return remainedTime() == 0L;
    }

    /**
     * Waits until the limit is exceeded.
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public void waitUntilExceeded() throws InterruptedException {
        // Remaining time is re-read after each sleep, because sleep can end early and the clock
        // can move.
        for (long left = remainedTime(); left > 0; left = remainedTime()) {
            Thread.sleep(left);
        }
    }

    /**
     * Waits the given time.
     * @param millis the time to wait, in milliseconds
     * @throws InterruptedException if the thread is interrupted while waiting
     */
    public static void waitUntilExceeded(long millis) throws InterruptedException {
        // Zero or a negative time returns without sleeping.
        new Timeout(millis).waitUntilExceeded();
    }
}
