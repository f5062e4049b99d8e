/*
 * Factory that records a JCE cipher algorithm name, an optional provider name and positive key and
 * block lengths. It creates encrypting or decrypting Cipher objects from a key and initialisation
 * vector. Both create methods pass the stored algorithm and provider to JceCipher's static
 * factories. The lengths are only reported, and nothing here checks the key or vector against
 * them.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.CipherFactory;
import com.elrorio.util.Assert;

public final class JceCipherFactory implements CipherFactory {

    /**
     * The provider is stored before any check and is never validated, unlike the algorithm and
     * both lengths.
     */
    public JceCipherFactory(String algorithm, String provider, int keyLength, int blockLength) {
        this.provider = provider;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.greater(keyLength, 0L, positiveMessage);
        this.keyLength = keyLength;
        Assert.greater(blockLength, 0L, positiveMessage);
        this.blockLength = blockLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public int getBlockLength() {
        return blockLength;
    }

    /**
     * Each call builds a new cipher, so encrypt and decrypt streams keep separate state.
     */
    public Cipher createEncipher(byte[] key, byte[] intVector) {
        return JceCipher.createEncipher(algorithm, provider, key, intVector);
    }

    public Cipher createDecipher(byte[] key, byte[] intVector) {
        return JceCipher.createDecipher(algorithm, provider, key, intVector);
    }

    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '^';
        }
        return chars;
    }

    /**
     * XORs each char with a mask chosen by its index modulo 5, cycling through five fixed values,
     * then interns the string.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 65;
                    break;
                default:
                    mask = 94;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

    private final String provider;
    private final String algorithm;
    private final int keyLength;
    private final int blockLength;

    /**
     * Shared message for both positive-length checks in the constructor.
     */
    private static final String positiveMessage = unscrambleString(toScrambledChars(""));
}
