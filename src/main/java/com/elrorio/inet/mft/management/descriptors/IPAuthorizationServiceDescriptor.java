/*
 * Holds the limits for IP authorization: a maximum number of attempts, a maximum timeout and a
 * restoring timeout. Every constructor goes through the setters, so the range checks hold from
 * construction on. Attempts and the maximum timeout must be above zero, while the restoring
 * timeout may be zero. toString prints the three values between labels from a static string table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {

    /**
     * Default for maxAttempts in the no-argument constructor.
     */
    public static final int DEFAULT_ATTEMPTS = 3;
    /**
     * Default used for both maxTimeout and restoringTimeout.
     */
    public static final long DEFAULT_TIMEOUT = 60000L;
    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;

    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public IPAuthorizationServiceDescriptor() {
        this(DEFAULT_ATTEMPTS, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        // The int is widened to long for Assert.greater against zero, so 1 is the smallest
        // accepted count.
        Assert.greater(maxAttempts, 0L, encodedStrings[4]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, encodedStrings[0]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // greaterOrEqual, unlike the two checks above, lets 0 through.
        Assert.greaterOrEqual(restoringTimeout, 0L, encodedStrings[5]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        // Uses entries 3, 2 and 1; entries 0, 4 and 5 serve only as assertion messages.
        return encodedStrings[3] + maxAttempts +
                encodedStrings[2] + maxTimeout +
                encodedStrings[1] + restoringTimeout +
                '}';
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x36 here and with 0x5f in xorDecode.
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] cs) {
        int i = 0;
        for (int length = cs.length; i < length; i++) {
            char ch = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x5f;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 0x22;
                    break;
                case 3:
                    key = 0x63;
                    break;
                default:
                    key = 0x36;
                    break;
            }
            cs[i] = (char) (ch ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Built at class load; the table's order does not follow field order.
     */
    private static final String[] encodedStrings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars(""))};
}
