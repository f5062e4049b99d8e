package com.elrorio.util.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes keys and ciphers.
 */
public final class CipherTools {

    /**
     * Derives a key of the given length (at most 32 bytes) from a password: the leading bytes of the SHA-256 digest
     * of its UTF-8 form.
     */
    public static byte[] password2Key(char[] password, int length) throws CreationException {
        try {
            // The chars are encoded straight from the array, with no String made of the password.
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            // The digest is 32 bytes: 16 keeps the first 16, and above 32 the key is padded with
            // zeros. A negative length ends as CreationException.
            return Arrays.copyOf(digest.digest(), length);
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    /**
     * @param algorithm a transformation such as <code>Blowfish/CBC/PKCS5Padding</code>
     * @param provider the provider's name, or <code>null</code> for the default one
     */
    public static Cipher createEncipher(String algorithm, byte[] key, byte[] iv, String provider) throws CreationException {
        return createCipher(Cipher.ENCRYPT_MODE, algorithm, key, iv, provider);
    }

    public static Cipher createDecipher(String algorithm, byte[] key, byte[] iv, String provider) throws CreationException {
        return createCipher(Cipher.DECRYPT_MODE, algorithm, key, iv, provider);
    }

    private static Cipher createCipher(int mode, String algorithm, byte[] key, byte[] iv, String provider)
            throws CreationException {
        try {
            // A null provider means the first installed provider that supports the transformation.
            Cipher cipher = provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
            // The key algorithm is the part before the first '/', e.g. "Blowfish" from
            // "Blowfish/CBC/PKCS5Padding".
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm.split("/")[0]);
            // A null iv suits modes that take none, such as ECB.
            if (iv == null)
                cipher.init(mode, keySpec);
            else
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            // Unknown algorithm, unknown provider, bad key and bad IV all end up here.
            throw new CreationException(e);
        }
    }

    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The class can't be instantiated; it only has static methods.
     */
    private CipherTools() {
    }
}
