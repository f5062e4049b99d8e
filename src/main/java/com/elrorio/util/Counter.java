package com.elrorio.util;

import java.io.Serializable;

/**
 * Counter used for incrementing
 *
 */
public class Counter implements Serializable {
    private long lowerBound;
    private long upperBound;
    private long value;
    private boolean wrapped;

    /**
     * Constructs a Counter using the specified parameters
     * @param lowerBound The lower bound
     * @param upperBound The upper bound
     * @param wrapped Is the counter in wrapping mode
     */
    public Counter(long lowerBound, long upperBound, boolean wrapped) {
        Assert.greaterOrEqual(upperBound, lowerBound, messageTable[4]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        reset();
        this.wrapped = wrapped;
    }

    /**
     * Constructs a Counter using the parameters from the specified
     * counter as defaults
     * @param counter The counter to use as defaults
     */
    public Counter(Counter counter) {
        this(counter.lowerBound, counter.upperBound, counter.wrapped);
    }

    /**
     * Returns the low bound of the counter
     * @return The low bound of the counter
     */
    public long getLowerBound() {
        return lowerBound;
    }

    /**
     * Returns the high bound of the counter
     * @return The high bound of the counter
     */
    public long getUpperBound() {
        return upperBound;
    }

    /**
     * Returns true if the counter is in wrapping mode
     * @return true if the counter is in wrapping mode
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * Returns the current value of the counter
     * @return The current value of the counter
     */
    public synchronized long getValue() {
        return value;
    }

    /**
     * Returns true if the counter can increment without wrapping
     * or exceeding its high bounds
     * @return true if the counter can increment without wrapping
     *         or exceeding its high bounds
     */
    public synchronized boolean incrementAllowed() {
        return wrapped || (value != upperBound);
    }

    /**
     * Returns true if the counter can decrement without wrapping
     * or exceeding its low bounds
     * @return true if the counter can decrement without wrapping
     *         or exceeding its low bounds
     */
    public synchronized boolean decrementAllowed() {
        return wrapped || (value != lowerBound);
    }

    /**
     * Attempts to increment the counter
     * @throws IllegalStateException If the counter can't be incremented
     *                               (<code>incrementAllowed()</code> returns false)
     */
    public synchronized void increment() {
        Assert.isValidState(incrementAllowed(), messageTable[5]);
        ++value;
        if (wrapped && (value == upperBound+1))
            value = lowerBound;
    }

    /**
     * Attempts to decrement the counter
     * @throws IllegalStateException If the counter can't be decremented
     *                               (<code>decrementAllowed()</code> returns false)
     */
    public synchronized void decrement() {
        Assert.isValidState(decrementAllowed(), messageTable[6]);
        --value;
        if (wrapped && (value == lowerBound-1))
            value = upperBound;
    }

    /**
     * Resets the counter's internal value
     */
    public synchronized void reset() {
        value = lowerBound;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        Counter counter = (Counter)o;

        if(lowerBound != counter.lowerBound) return false;
        return upperBound == counter.upperBound;

    }

    @Override
    public int hashCode() {
        int result;
        result = (int)(lowerBound ^ (lowerBound >>> 32));
        result = 29 * result + (int)(upperBound ^ (upperBound >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return messageTable[1] + lowerBound + messageTable[3] + upperBound + messageTable[0] + value + messageTable[2] + wrapped + '}';
    }

    private static final String[] messageTable = {
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars("")),
        decodeToString(toXorChars(""))
    };
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 22;
        }
        return chars;
    }
    private static String decodeToString(char[] charArray) {
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            charArray[i] = ((char) (charArray[i] ^ ((i % 5) == 0 ? 127 : ((i % 5) == 1 ? 6 : ((i % 5) == 2 ? 23 : ((i % 5)==3?113:22))))));
        }
        return new String(charArray).intern();
    }
}
