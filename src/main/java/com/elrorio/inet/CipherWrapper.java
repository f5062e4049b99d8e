/*
 * Wraps streams in javax.crypto cipher streams, using an algorithm name and a raw key fixed at
 * construction. Every wrap or unwrap call builds a fresh Cipher through createCipher, so streams
 * share no cipher state. Each of those ciphers starts from the same zero-filled IV. Any setup
 * failure is reported as a CipherException carrying the original exception as its cause.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherWrapper implements StreamWrapper {

    /**
     * Used as a String.format template with the algorithm name as its one argument.
     */
    private static final String TRANSFORMATION = unmask(toMaskedChars(""));

    private final String algorithm;
    /**
     * The array reference itself is kept, so later changes to the caller's array affect every
     * cipher created afterwards.
     */
    private final byte[] key;

    public CipherWrapper(String algorithm, byte[] key) {
        Parameters.assertNotNull(algorithm);
        this.algorithm = algorithm;
        Parameters.assertNotNull(key);
        this.key = key;
    }

    /**
     * Reading from the returned stream yields the encryption of in's bytes; unwrapInputStream
     * performs the inverse.
     */
    public InputStream wrapInputStream(InputStream in) throws IOException {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return new CipherInputStream(in, cipher);
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    public InputStream unwrapInputStream(InputStream in) throws IOException {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new CipherInputStream(in, cipher);
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    public OutputStream wrapOutputStream(OutputStream out) throws IOException {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return new CipherOutputStream(out, cipher);
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    /**
     * Bytes written to the returned stream are decrypted before they reach the underlying stream.
     */
    public OutputStream unwrapOutputStream(OutputStream in) throws IOException {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new CipherOutputStream(in, cipher);
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    private Cipher createCipher(int opmode) throws Exception {
        Cipher cipher = Cipher.getInstance(String.format(TRANSFORMATION, algorithm));
        // A new byte array is zero-filled, so the IV is a block of zeros; with a 16-byte block
        // size, for example, it is 16 zero bytes. Both ends derive it the same way, so no IV
        // travels with the data.
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(
                opmode,
                new SecretKeySpec(key, algorithm),
                new IvParameterSpec(iv)
        );
        return cipher;
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x02);
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants, chosen by index modulo five, then interns the
     * resulting string.
     */
    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x56);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x2d);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x6a);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x49);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x02);
            }
        }
        return new String(chars).intern();
    }
}
