/*
 * Adapts a javax.crypto.Cipher to the SSH Cipher interface. The factory methods fetch the JCE
 * transformation, from the named provider when one is given, initialize it for encryption or
 * decryption and wrap it. process then transforms packet bytes in place, and the JCE state carries
 * over between calls.
 */
package com.elrorio.inet.ssh.impl.jce;

import com.elrorio.inet.ssh.impl.common.Cipher;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A cipher backed by a JCE transformation such as "AES/CTR/NoPadding". */
final class JceCipher implements Cipher {

    private final javax.crypto.Cipher cipher;

    private JceCipher(javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    static Cipher createEncipher(String algorithm, String provider, byte[] key, byte[] intVector) {
        return create(javax.crypto.Cipher.ENCRYPT_MODE, algorithm, provider, key, intVector);
    }

    static Cipher createDecipher(String algorithm, String provider, byte[] key, byte[] intVector) {
        return create(javax.crypto.Cipher.DECRYPT_MODE, algorithm, provider, key, intVector);
    }

    private static Cipher create(int mode, String algorithm, String provider, byte[] key, byte[] intVector) {
        try {
            // An empty or null provider falls back to the default provider lookup.
            javax.crypto.Cipher cipher = provider != null && provider.length() > 0
                ? javax.crypto.Cipher.getInstance(algorithm, provider)
                : javax.crypto.Cipher.getInstance(algorithm);
            // The key algorithm is the part before the first slash, so "AES/CTR/NoPadding" gives
            // an "AES" key.
            String keyAlgorithm = algorithm.split("/")[0];
            // ECB transformations and bare algorithm names get no IV; every other transformation
            // is initialized with intVector.
            if (algorithm.indexOf("/ECB/") > 0 || algorithm.indexOf('/') < 0) {
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm));
            } else {
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(intVector));
            }
            return new JceCipher(cipher);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getBlockLength() {
        // AES reports 16 and is kept; a size below 8, such as 0 from a stream cipher, is raised to
        // 8.
        return Math.max(cipher.getBlockSize(), 8);
    }

    public void process(byte[] data, int offset, int length) {
        try {
            // Output is written back into the same array at the same offset, so the caller's
            // buffer holds the result.
            cipher.update(data, offset, length, data, offset);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
