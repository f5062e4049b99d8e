package com.elrorio.util;

/**
 * Thread-safe source of successive numbers in a range; after the upper bound it starts again at the lower.
 */
public class Sequence {

    private final long lowerBound;
    private final long upperBound;
    private long next;

    public Sequence(long lowerBound, long upperBound) {
        // Equal bounds give the same number every time.
        Assert.greaterOrEqual(upperBound, lowerBound, null);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.next = lowerBound;
    }

    /**
     * @return the next number of the sequence
     */
    public synchronized long nextValue() {
        long value = next;
        // value + 1 is never computed at upperBound, so even Long.MAX_VALUE as the bound wraps
        // without overflow.
        next = value == upperBound ? lowerBound : value + 1;
        return value;
    }
}
