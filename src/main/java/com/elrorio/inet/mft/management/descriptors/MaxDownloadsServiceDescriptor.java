/*
 * Holds a download quota: a byte limit and a reset period, both greater than zero, plus the bytes
 * counted so far and the next reset time, both zero or more. The full constructor sets each field
 * through its setter in that order, so each value passes the same assertion as a later change, and
 * the first invalid argument stops construction. The class only stores these counters and does no
 * counting or resetting itself.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {

    /**
     * 100 * 1024 * 1024 = 104857600, which fits in int before widening to long.
     */
    public static final long DEFAULT_VALUE = 100 * 1024 * 1024;
    /**
     * 240 * 60 * 60 = 864000 in int; multiplying by 1000L then gives 864000000, which is 240 hours
     * in milliseconds.
     */
    public static final long DEFAULT_PERIOD = 240 * 60 * 60 * 1000L;

    private long value;
    private long resetPeriod;
    /**
     * The shorter constructors start both counters at 0.
     */
    private long transferredBytes;
    private long nextResetTime;

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
        // Starts a fresh quota, with nothing transferred and a next reset time of 0.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxDownloadsServiceDescriptor() {
        this(DEFAULT_VALUE, DEFAULT_PERIOD, 0L, 0L);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[7]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[6]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, messages[4]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long time) {
        Assert.greaterOrEqual(time, 0L, messages[5]);
        nextResetTime = time;
    }

    @Override
    public String toString() {
        // messages[1] and messages[2] precede the limit and the period, and messages[0] and
        // messages[3] precede the two counters.
        return (new StringBuilder()).append(messages[1]).append(value).append(messages[2]).append(resetPeriod).append(messages[0]).append(transferredBytes).append(messages[3])
                .append(nextResetTime).append('}').toString();
    }

    private static final String messages[];
    static {
        messages = (new String[] {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        });
    }

    private static char[] stringToChars(String string)
    {
        char chars[] = string.toCharArray();
        // A one-character input gets an extra XOR with 0x4b before the keyed pass.
        if(chars.length < 2)
            chars[0] ^= 0x4b;
        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String charsToString(char chars[])
    {
        for(int x = 0; x < chars.length; x++)
        {
            int keyChar;
            // For example, index 8 gives 8 % 5 = 3 and uses 41.
            switch(x % 5)
            {
            case 0:
                keyChar = 57;
                break;

            case 1:
                keyChar = 12;
                break;

            case 2:
                keyChar = 63;
                break;

            case 3:
                keyChar = 41;
                break;

            default:
                keyChar = 75;
                break;
            }
            chars[x] ^= keyChar;
        }

        // Interning lets equal results share one String instance.
        return (new String(chars)).intern();
    }
}
