/*
 * Microsecond clock helpers built on System.nanoTime; now, deadline, elapsed and isPast all use
 * that scale.
 */
package com.elrorio.inet;

import java.util.concurrent.locks.LockSupport;

public class TimeUtil {

    private static final long MICROS_PER_MILLI = 1000;

    public static long now() {
        // Divides nanoseconds by 1000, giving microseconds.
        return (System.nanoTime() / MICROS_PER_MILLI);
    }

    public static long elapsed(long start) {
        return now() - start;
    }

    public static long deadline(long wait) {
        return now() + wait;
    }

    public static void sleep(long duration) {
        // Multiplies back to nanoseconds; zero or negative durations skip parking.
        if (duration > 0)
            LockSupport.parkNanos(duration * MICROS_PER_MILLI);
    }

    public static boolean isPast(long deadline) {
        return now() >= deadline;
    }

    private TimeUtil() {
    }
}
