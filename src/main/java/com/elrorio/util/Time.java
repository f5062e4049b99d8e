/*
 * Pairs a count with a TimeUnit so that an amount of time travels as one serializable value and is
 * converted only when asked.
 */
package com.elrorio.util;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * An amount of time: a value and its unit.
 */
public final class Time implements Serializable {

    public final long value;
    public final TimeUnit unit;

    public Time(long value, TimeUnit unit) {
        // The unit must not be null, since every conversion and toString use it.
        Assert.notNull(unit);
        this.value = value;
        this.unit = unit;
    }

    public static Time micros(long value) {
        return new Time(value, TimeUnit.MICROSECONDS);
    }

    public static Time millis(long value) {
        return new Time(value, TimeUnit.MILLISECONDS);
    }

    public static Time seconds(long value) {
        return new Time(value, TimeUnit.SECONDS);
    }

    public static Time minutes(long value) {
        return new Time(value, TimeUnit.MINUTES);
    }

    /**
     * Conversions go through TimeUnit, which saturates at Long.MAX_VALUE or Long.MIN_VALUE on
     * overflow and truncates toward coarser units, e.g. micros(1500).toMillis() gives 1.
     */
    public long toNanos() {
        return unit.toNanos(value);
    }

    public long toMicros() {
        return unit.toMicros(value);
    }

    public long toMillis() {
        return unit.toMillis(value);
    }

    public String toString() {
        return value + " " + unit;
    }
}
