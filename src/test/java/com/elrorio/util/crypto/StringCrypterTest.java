/*
 * Checks Blowfish string encryption round trips and their failures. It also checks that
 * password-derived keys are deterministic and have the requested length.
 */
package com.elrorio.util.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class StringCrypterTest {

    private static final byte[] KEY = "manager-key".getBytes(StandardCharsets.UTF_8);

    @Test
    void encryptedPasswordReadsBackWithTheSameKeyOnly() {
        StringCrypter crypter = StringCrypter.createBlowfishCrypter(KEY);
        String stored = crypter.encrypt("s3cr\u00e9t");
        assertNotEquals("s3cr\u00e9t", stored);
        // A fresh crypter with the same key decrypts the value, so nothing beyond the key is
        // needed to read a stored value back.
        assertEquals("s3cr\u00e9t", StringCrypter.createBlowfishCrypter(KEY).decrypt(stored));
        assertNull(crypter.decrypt(null));
        StringCrypter other = StringCrypter.createBlowfishCrypter("other-key".getBytes(StandardCharsets.UTF_8));
        // A wrong key and malformed text both surface as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> other.decrypt(stored));
        assertThrows(IllegalArgumentException.class, () -> crypter.decrypt("not base64!"));
    }

    @Test
    void passwordKeysAreStableAndOfTheAskedLength() throws Exception {
        byte[] key = CipherTools.password2Key("pw".toCharArray(), 16);
        assertEquals(16, key.length);
        assertArrayEquals(key, CipherTools.password2Key("pw".toCharArray(), 16));
        assertFalse(java.util.Arrays.equals(key, CipherTools.password2Key("pw2".toCharArray(), 16)));
        // An unknown cipher name is reported as CreationException.
        assertThrows(CipherTools.CreationException.class,
                () -> CipherTools.createEncipher("NoSuchCipher", key, null, null));
    }
}
