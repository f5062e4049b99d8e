package com.elrorio.util;

import java.io.Serializable;

/**
 * A transfer rate: a value and its unit.
 */
public final class BitRate implements Serializable {

    /**
     * Units of bit rate; the factor gives the bits per second of one unit.
     */
    public enum Unit {
        BIT_PER_SECOND(1L),
        KBIT_PER_SECOND(1000L);

        public final long factor;

        Unit(long factor) {
            this.factor = factor;
        }
    }

    private final long value;
    private final Unit unit;

    public BitRate(long value, Unit unit) {
        // Zero is allowed; a negative value is rejected.
        Assert.greaterOrEqual(value, 0L, null);
        Assert.notNull(unit);
        this.value = value;
        this.unit = unit;
    }

    public static BitRate bitps(long value) {
        return new BitRate(value, Unit.BIT_PER_SECOND);
    }

    public static BitRate kbitps(long value) {
        return new BitRate(value, Unit.KBIT_PER_SECOND);
    }

    /**
     * @return the rate in bits per second
     */
    public long toBitps() {
        // E.g. kbitps(64) gives 64 * 1000 = 64000.
        return value * unit.factor;
    }

    public String toString() {
        // Prints the enum name, e.g. "64 KBIT_PER_SECOND".
        return value + " " + unit;
    }
}
