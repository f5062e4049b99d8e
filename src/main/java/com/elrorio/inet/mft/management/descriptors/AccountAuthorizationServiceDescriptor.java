/*
 * Holds the account authorization limits: a maximum number of attempts, a maximum timeout and a
 * restoring timeout. Each value goes through a setter that checks its range with Assert and passes
 * an entry of messages as the failure text, and the constructors use those same setters. The
 * no-arg constructor supplies the class defaults, and toString joins the labels from messages with
 * the current values.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {

    public static final int DEFAULT_ATTEMPTS = 3;
    /**
     * 60 * 1000 is computed in int arithmetic as 60000 and then widened to long; the no-arg
     * constructor uses it for both maxTimeout and restoringTimeout.
     */
    public static final long DEFAULT_TIMEOUT = 60 * 1000;

    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;

    /**
     * The indexes are used out of order: 0, 1 and 5 are the failure texts for the three setters,
     * and 2, 3 and 4 are the labels in toString.
     */
    private static final String[] messages =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
            };

    /**
     * Going through the setters means a constructed instance always passes the same range checks
     * as a later set call.
     */
    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
        this(DEFAULT_ATTEMPTS, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        // The int is compared against 0L, so zero and negatives are rejected and the smallest
        // accepted value is 1.
        Assert.greater(maxAttempts, 0L, messages[1]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[0]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // Unlike the other two limits, this one accepts zero and rejects only negatives.
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[5]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        return messages[4] + maxAttempts +
                messages[2] + maxTimeout +
                messages[3] + restoringTimeout +
                '}';
    }

    private static char[] toChars(String str) {
        char[] c = str.toCharArray();
        if(c.length < 2) {
            c[0] ^= 29;
        }
        return c;
    }

    private static String decode(char[] c)
    {
        for(int i = 0, l = c.length; i < l; i++)
        {
            // Each char is XORed with one of five constants picked by its index mod 5, so index 7
            // uses the index-2 constant 114.
            c[i] ^= ((i % 5) == 0 ? 83 : (i % 5) == 1 ? 46 : (i % 5) == 2 ? 114 : (i % 5) == 3 ? 91 : 29);
        }
        return new String(c).intern();
    }
}
