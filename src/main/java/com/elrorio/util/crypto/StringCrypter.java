package com.elrorio.util.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts strings to Base64 text and back.
 */
public class StringCrypter {

    /**
     * ECB takes no IV, which is why encrypt and decrypt pass null for it.
     */
    private static final String BLOWFISH = "Blowfish/ECB/PKCS5Padding";

    private final String algorithm;
    private final byte[] key;

    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter(BLOWFISH, key);
    }

    public StringCrypter(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        // The key is cloned, so later changes to the caller's array leave this key unchanged.
        this.key = key.clone();
    }

    /**
     * @return the Base64 text of the encrypted UTF-8 bytes of the value; <code>null</code> for <code>null</code>.
     */
    public String encrypt(String value) {
        if (value == null)
            return null;
        try {
            // A new Cipher is made on every call, so no cipher state is carried between calls.
            Cipher cipher = CipherTools.createEncipher(algorithm, key, null, null);
            // The standard Base64 alphabet is used, with '=' padding.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Encryption failures become unchecked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException if the text isn't a value encrypted with this key.
     */
    public String decrypt(String text) {
        // null maps back to null, mirroring encrypt.
        if (text == null)
            return null;
        try {
            Cipher cipher = CipherTools.createDecipher(algorithm, key, null, null);
            // Bad Base64 and padding errors both end as IllegalArgumentException.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
