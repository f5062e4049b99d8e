/*
 * Holds a byte limit and a reset period, both as longs. The two-argument constructor goes through
 * the setters, so bytes must be zero or more and resetPeriod strictly positive. The empty
 * constructor leaves both at zero, a resetPeriod the setter would refuse. toString prints both
 * values after labels from the static strings array.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class Quota {

    private long bytes;
    private long resetPeriod;

    public Quota(long bytes, long resetPeriod) {
        setBytes(bytes);
        setResetPeriod(resetPeriod);
    }

    /**
     * Routes through the checked constructor, so copying an instance whose resetPeriod is still 0
     * fails the assertion.
     */
    public Quota(Quota src) {
        this(src.bytes, src.resetPeriod);
    }

    public Quota() {
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        // Zero is allowed and -1 is rejected, with strings[2] as the message.
        Assert.greaterOrEqual(bytes, 0L, strings[2]);
        this.bytes = bytes;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        // Strictly greater, so 0 is rejected and 1 accepted, with strings[3] as the message.
        Assert.greater(resetPeriod, 0L, strings[3]);
        this.resetPeriod = resetPeriod;
    }

    public String toString() {
        return strings[1] + bytes +
                strings[0] + resetPeriod;
    }

    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars(""))
        };
    }

    /**
     * Only a one-character input is altered, XORed with 0x004d.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x004d;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then returns the interned
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x0014;
                    break;
                case 1:
                    chars[i] ^= 0x004e;
                    break;
                case 2:
                    chars[i] ^= 0x0035;
                    break;
                case 3:
                    chars[i] ^= 0x003f;
                    break;
                default:
                    chars[i] ^= 0x004d;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
