/*
 * Holds an expiry window in milliseconds and tests whether a timestamp falls outside it, measured
 * back from the current clock.
 */
package com.elrorio.inet.mft.subsystems;

public class ExpiryTimestamp {
    private static final String prefix = decodeString(decodeChars(""));
    private final long expiryMillis;

    ExpiryTimestamp(Long expiryMillis) {
        // A null window becomes 0, so any time earlier than now counts as expired.
        this.expiryMillis = expiryMillis != null ? expiryMillis.longValue() : 0L;
    }

    /**
     * True when millis is older than now minus the window; for example, with window 1000 and now
     * 10000, millis 8500 gives 8500 < 9000 and is expired, but 9500 is not.
     */
    public boolean isExpired(long millis) {
        return millis < System.currentTimeMillis() - expiryMillis;
    }

    @Override
    public String toString() {
        return prefix + expiryMillis + '}';
    }

    /**
     * For input shorter than two characters, the first character is XORed with 118; longer input
     * is returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 118;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (9, 38, 61, 99, 118), then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            result[i] ^= (char) switch (i % 5) {
                case 0 -> 9;
                case 1 -> 38;
                case 2 -> 61;
                case 3 -> 99;
                default -> 118;
            };
        }

        return new String(result).intern();
    }
}
