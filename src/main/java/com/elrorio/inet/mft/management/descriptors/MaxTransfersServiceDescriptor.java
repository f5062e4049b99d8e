/*
 * Stores a byte limit and a reset period, plus the running byte count and next reset time that go
 * with them. Every constructor sends each field through its setter, so the same checks apply at
 * construction and later. The two-argument and no-argument constructors start the count and the
 * reset time at 0. The class only holds these numbers: no method here adds to the count, compares
 * it with the limit or advances the reset time.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxTransfersServiceDescriptor implements ServiceDescriptor {

    /**
     * The product is formed in int arithmetic as 104,857,600 and then widened to long; it fits
     * well inside int range.
     */
    public static final long DEFAULT_VALUE = 100 * 1024 * 1024;                         // 100 MB
    /**
     * The leading 1000L makes the whole product long; it comes to 864,000,000, in milliseconds as
     * the factors show.
     */
    public static final long DEFAULT_PERIOD = 1000L * 60 * 60 * 24 * 10;                // 10 DAYS


    private long value;
    private long    resetPeriod;
    private long transferredBytes;
    private long nextResetTime;


    public MaxTransfersServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    /**
     * Convenience form for a fresh limit: the count and the next reset time both start at 0.
     */
    public MaxTransfersServiceDescriptor(long value, long    resetPeriod) {
        this(value, resetPeriod, 0, 0);
    }

    public MaxTransfersServiceDescriptor() {
        this(DEFAULT_VALUE, DEFAULT_PERIOD, 0, 0);
    }


    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[1]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // greaterOrEqual lets zero through, unlike setValue and setResetPeriod, which is what
        // allows the 0 that the shorter constructors pass.
        Assert.greaterOrEqual(transferredBytes, 0L, messages[7]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        // Zero is accepted, matching the 0 the shorter constructors pass when no reset time is
        // known yet.
        Assert.greaterOrEqual(nextResetTime, 0L, messages[2]);

        this.nextResetTime = nextResetTime;
    }


    @Override
    public String toString() {
        // Each field is preceded by its own label from messages; the label indices do not follow
        // the field order.
        return messages[4] + value + messages[5] + resetPeriod + messages[6] + transferredBytes + messages[3] + nextResetTime + '}';
    }


    private static final String[] messages = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x05;
        }
        return chars;
    }

   /**
    * XORs each char with one of five keys chosen by index modulo 5, in place, and interns the
    * resulting string.
    */
   private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 0x5E;
                    break;
                case 1:  key = 0x46;
                    break;
                case 2:  key = 0x68;
                    break;
                case 3:  key = 0x2C;
                    break;
                default: key = 0x05;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
