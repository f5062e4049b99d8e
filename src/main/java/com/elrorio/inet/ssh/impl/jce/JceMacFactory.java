/*
 * Factory that keeps a JCE MAC algorithm name, an optional provider and a positive key length.
 * create builds a new JceMac from those settings and a caller-supplied key. Nothing here checks
 * the key's length against getKeyLength.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.MacFactory;
import com.elrorio.util.Assert;

public final class JceMacFactory implements MacFactory {

    /**
     * Only the algorithm and key length are checked; the provider is kept as given.
     */
    public JceMacFactory(String algorithm, String provider, int keyLength) {
        this.provider = provider;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.greater(keyLength, 0L, positiveMessage);
        this.keyLength = keyLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Every call returns a new JceMac built from the stored algorithm and provider.
     */
    public Mac create(byte[] key) {
        return new JceMac(algorithm, provider, key);
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '4';
        }
        return chars;
    }

    /**
     * Each char is XORed with a mask from a five-step cycle chosen by its index, and the result is
     * interned.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 52;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

    private final String provider;
    private final String algorithm;
    private final int keyLength;

    private static final String positiveMessage = unscrambleString(toScrambledChars(""));
}
