/*
 * Holds two long values for automatic logout, value and cancelTimeout. Unlike the other
 * descriptors, neither setter checks its argument, so negative numbers are stored unchanged. The
 * no-arg constructor sets both to 0, and toString prints both with their labels.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    private static final String[] labels =
            {
                    decode(toChars("")),
                    decode(toChars("")),
            };

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        setValue(value);
        setCancelTimeout(cancelTimeout);
    }

    /**
     * Both values start at zero, and the constructor runs them through the setters, which accept
     * any long.
     */
    public AutoLogoutTimeout() {
        this(0, 0);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }

    @Override
    public String toString() {
        // labels[0] goes before value and labels[1] before cancelTimeout, and the string ends with
        // a closing brace.
        return labels[0] + value +
                labels[1] + cancelTimeout +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 49;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            c[i] ^= ((i % 5) == 0 ? 12 : (i % 5) == 1 ? 75 : (i % 5) == 2 ? 71 : (i % 5) == 3 ? 111 : 49);
        }
        return new String(c).intern();
    }
}
