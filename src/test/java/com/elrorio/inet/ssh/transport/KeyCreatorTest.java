/*
 * Rebuilds the key derivation by hand with SHA-1 and compares the result with KeyCreator.createKey
 * for a short key and a longer one.
 */
package com.elrorio.inet.ssh.transport;

import org.junit.jupiter.api.Test;

import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class KeyCreatorTest {

    @Test
    void keysAreHashesOfSecretHashLetterAndSessionIdExtendedWhenTooShort() throws Exception {
        byte[] k = {0, 0, 0, 1, 5};
        byte[] h = {9, 8, 7};
        byte[] session = {1, 2};
        KeyCreator creator = new KeyCreator(k, h, MessageDigest.getInstance("SHA-1"));

        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(k);
        sha.update(h);
        sha.update((byte) 'C');
        sha.update(session);
        // K1 = SHA-1(K, H, letter, session id) gives 20 bytes, and K2 = SHA-1(K, H, K1) is
        // appended when more are needed. A 16-byte key is K1 cut to 16 bytes. A 24-byte key is all
        // 20 bytes of K1 followed by the first 4 of K2.
        byte[] k1 = sha.digest();
        sha.update(k);
        sha.update(h);
        sha.update(k1);
        byte[] k2 = sha.digest();

        assertArrayEquals(Arrays.copyOf(k1, 16), creator.createKey('C', 16, session));
        byte[] expected = Arrays.copyOf(k1, 24);
        System.arraycopy(k2, 0, expected, 20, 4);
        assertArrayEquals(expected, creator.createKey('C', 24, session));
    }
}
