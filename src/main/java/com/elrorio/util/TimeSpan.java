package com.elrorio.util;

/**
 * Measures the time since its creation.
 */
public class TimeSpan {

    /**
     * This is wall-clock time, so a clock change shifts the elapsed value, possibly below zero.
     */
    private final long start = System.currentTimeMillis();

    /**
     * @return the milliseconds since this span was created
     */
    public long getElapsedMillis() {
        return System.currentTimeMillis() - start;
    }
}
