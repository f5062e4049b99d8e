package com.elrorio.util;

/**
 * A boolean value that threads can wait on. The lock is the object itself: the setter notifies
 * the threads that wait on it.
 */
public class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        // Waiters are notified only on a change; setting the same value wakes no one.
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    /**
     * Waits until the value is true.
     */
    public void waitUntilTrue() {
        waitUntil(true, 0L);
    }

    /**
     * @param timeout the longest wait, in milliseconds
     * @return true if the value became true in time
     */
    public boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    public void waitUntilFalse() {
        waitUntil(false, 0L);
    }

    public boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    /**
     * Waits until the value is the expected one; an interrupt ends the wait and stays set.
     * @param timeout the longest wait in milliseconds, 0 for no limit
     */
    private synchronized boolean waitUntil(boolean expected, long timeout) {
        // The deadline is fixed before the loop, so early wake-ups don't stretch the total wait.
        long deadline = System.currentTimeMillis() + timeout;
        try {
            // The value is checked again after every wake, since wait can return before it
            // changes.
            while (value != expected) {
                // A timeout of 0 waits without limit. A negative timeout ends at once through the
                // left <= 0 check.
                if (timeout == 0L) {
                    wait();
                } else {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The result then reports the value at
            // that moment.
            Thread.currentThread().interrupt();
        }
        return value == expected;
    }
}
