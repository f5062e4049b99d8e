/*
 * Hands out ports from an inclusive range lowerBound..upperBound inside 1..65535 and records
 * allocations in a BitSet, where bit i stands for port lowerBound + i. allocatePort sets the
 * lowest clear bit and releasePort clears one. Changing the bounds rebuilds the set so that
 * allocated ports still inside the new range stay allocated. The getters, setters, allocatePort
 * and releasePort are synchronized on the instance.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.util.BitSet;

public class PortRange {

    /**
     * 0xFFFF is 65535, the highest port number. MIN_VALUE of 1 keeps port 0 out of every range.
     */
    public static final int MAX_VALUE = 0xFFFF;
    public static final int MIN_VALUE = 1;

    private int lowerBound;
    private int upperBound;
    /**
     * A set bit at index i means port lowerBound + i is allocated.
     */
    private BitSet ports;

    public PortRange(int lowerBound, int upperBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, encodedStrings[2]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, encodedStrings[2]);
        Assert.greaterOrEqual(upperBound, lowerBound, encodedStrings[2]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // The BitSet argument is only an initial size hint, since BitSet grows as bits are set.
        // The top port of the range therefore fits even though the hint is one short.
        this.ports = new BitSet(upperBound - lowerBound);
    }

    public PortRange() {
        this(MIN_VALUE, MAX_VALUE);
    }

    public synchronized int getLowerBound() {
        return lowerBound;
    }

    /**
     * The new lower bound is checked against the current upper bound. adjustPorts must run before
     * the field is assigned, because it reads this.lowerBound to map old bit indexes back to
     * ports.
     */
    public synchronized void setLowerBound(int lowerBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, encodedStrings[1]);
        Assert.greaterOrEqual(upperBound, lowerBound, encodedStrings[1]);

        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
    }

    public synchronized int getUpperBound() {
        return upperBound;
    }

    public synchronized void setUpperBound(int upperBound) {
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, encodedStrings[1]);
        Assert.greaterOrEqual(upperBound, lowerBound, encodedStrings[1]);

        // Follows the same order as setLowerBound: ports above the new bound are dropped before
        // upperBound changes.
        adjustPorts(lowerBound, upperBound);
        this.upperBound = upperBound;
    }

    /**
     * Moves both bounds at once. This is needed when a single change would break upper >= lower:
     * going from 100..200 to 300..400, setLowerBound(300) alone fails because 200 < 300.
     */
    public synchronized void setBounds(int lowerBound, int upperBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, encodedStrings[2]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, encodedStrings[2]);
        Assert.greaterOrEqual(upperBound, lowerBound, encodedStrings[2]);

        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * nextClearBit(0) returns the lowest free index, or the range size when every index is taken.
     * For range 1000..1002 with all three taken, it returns 3, which equals 1002-1000+1, so an
     * AllocationException is thrown. With only 1000 taken, it returns 1 and the method gives 1001.
     */
    public synchronized int allocatePort() throws AllocationException {
        int index = ports.nextClearBit(0);
        if (index == upperBound - lowerBound + 1) {
            throw new AllocationException(encodedStrings[0]);
        }

        ports.set(index, true);

        return lowerBound + index;
    }

    /**
     * Expects a port inside the range. A port below lowerBound gives a negative index, which
     * BitSet.set rejects with IndexOutOfBoundsException. Releasing a free port leaves its bit
     * clear.
     */
    public synchronized void releasePort(int n) {
        ports.set(n - lowerBound, false);
    }

    @Override
    public String toString() {
        return  encodedStrings[3] + lowerBound +
                encodedStrings[5] + upperBound +
                encodedStrings[4] + ports +
                '}';
    }

    /**
     * Builds a new set indexed from the new lowerBound. Each old set bit i becomes port
     * this.lowerBound + i and is kept only if it lies inside the new bounds. Example: range
     * 100..110 with 101 and 109 taken, moved to 105..120, drops 101 and stores 109 at index 4.
     * ports.size() is the set's capacity, so the loop reaches every set bit.
     */
    private void adjustPorts(int lowerBound, int upperBound) {
        BitSet current = new BitSet(upperBound - lowerBound);
        for (int i = 0, size = ports.size(); i < size; i++) {
            if (ports.get(i)) {
                int port = this.lowerBound + i;
                if (lowerBound <= port && port <= upperBound) {
                    current.set(port - lowerBound, true);
                }
            }
        }
        ports = current;
    }

    /**
     * Checked exception that allocatePort throws when every port in the range is taken.
     */
    public static final class AllocationException extends Exception {

        public AllocationException(String message) {
            super(message);
        }

    }

    private static final String[] encodedStrings = {

            /* 0 */ unscrambleString( toScrambledChars("") ),
            /* 1 */ unscrambleString( toScrambledChars("") ),
            /* 2 */ unscrambleString( toScrambledChars("") ),
            /* 3 */ unscrambleString( toScrambledChars("") ),
            /* 4 */ unscrambleString( toScrambledChars("") ),
            /* 5 */ unscrambleString( toScrambledChars("") )

    };

    private static char [] toScrambledChars(String input) {
        char [] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // XORs each char with a key picked by its position modulo 5.
    private static String unscrambleString(char [] buff) {
        char [] out = buff;
        for (int i = 0, size = out.length; i < size; i++) {
            out[i] ^= i % 0x05 == 0 ? 0x70 : (i % 0x05 == 1 ? 0x04 : (i % 0x05 == 2 ? 0x58 : (i % 0x05 == 3 ? 0x48 : 0x12)));
        }
        return new String(out).intern();
    }

}
