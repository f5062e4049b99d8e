/*
 * Holds a limit and a current usage count and reports whether usage has reached the limit.
 * setValue asserts that the limit is non-negative, while the current value is stored without
 * checks in a volatile field. isExceeded compares the two values, and toString joins them with
 * message fragments built once at class load.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryQuota {

    /**
     * The limit, kept at zero or above by setValue; the no-arg constructor leaves it at 0.
     */
    private long value;
    /**
     * Volatile, so a write by one thread is visible to readers on other threads without locking;
     * it may be any long, including a negative one.
     */
    private volatile long currentValue;

    private static final String[] messages = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public DirectoryQuota(long value, long currentValue) {
        setValue(value);
        setCurrentValue(currentValue);
    }

    public DirectoryQuota(long value) {
        this(value, 0);
    }

    /**
     * Reads the other quota's fields directly and routes them through the main constructor, so the
     * limit check runs again.
     */
    public DirectoryQuota(DirectoryQuota other) {
        this(other.value, other.currentValue);
    }

    public DirectoryQuota() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greaterOrEqual(value, 0L, messages[0]);
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Counts as exceeded once usage reaches the limit, not only when it goes past it: a value of
     * 10 with a currentValue of 10 gives true. A limit of 0 with usage 0 is exceeded immediately.
     */
    public boolean isExceeded() {
        return value <= currentValue;
    }

    @Override
    public String toString() {
        // Joins a prefix, the limit, a separator, the current value and a closing brace.
        return messages[1] + value + messages[2] + currentValue + '}';
    }

    // Converts an encoded literal to chars; single-char literals get an extra XOR.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // XORs each char with a rotating 5-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
