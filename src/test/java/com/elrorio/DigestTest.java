/*
 * Checks two crypto helpers. A one-shot transform on a digest must not disturb the bytes already
 * fed through update. Blocks from a keyed stream cipher must decrypt back to the plaintext.
 */
package com.elrorio;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DigestTest {

    @Test
    void transformLeavesWhatWasFedAlone() throws Exception {
        CallCounter md5 = new CallCounter();
        md5.update("ab".getBytes("US-ASCII"));
        // transform hashes only its own argument, while "ab" stays pending in the running state.
        byte[] other = md5.transform("xyz".getBytes("US-ASCII"));
        md5.update((byte) 'c');
        // The running digest must equal a fresh digest over "abc", so transform neither reset nor
        // extended it.
        assertArrayEquals(new CallCounter().digest("abc".getBytes("US-ASCII")), md5.digest());
        assertArrayEquals(new CallCounter().digest("xyz".getBytes("US-ASCII")), other);
    }

    @Test
    void streamCipherRoundTripsBlockByBlock() throws Exception {
        StreamCipher cipher = new StreamCipher("secret key".getBytes("US-ASCII"));
        byte[] plain = "sixteen bytes!!!".getBytes("US-ASCII");
        byte[] encrypted = new byte[plain.length];
        byte[] decrypted = new byte[plain.length];
        for (int i = 0; i < plain.length; i += cipher.getBlockSize()) {
            cipher.encryptBlock(plain, i, encrypted, i);
        }
        for (int i = 0; i < plain.length; i += cipher.getBlockSize()) {
            // Each block is decrypted by a new cipher built from the same key, not by the instance
            // that encrypted it.
            new StreamCipher("secret key".getBytes("US-ASCII")).decryptBlock(encrypted, i, decrypted, i);
        }
        // The ciphertext must differ from the plaintext, so encryptBlock really changed the bytes.
        assertFalse(java.util.Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, decrypted);
    }
}
