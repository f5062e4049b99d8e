package com.elrorio;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DigestTest {

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    @Test
    void computesMd5AndSha1() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new CallCounter().digest(abc)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1Digest().digest(abc)));
        assertEquals(20, new Digest().getLength());
    }

    @Test
    void transformLeavesWhatWasFedAlone() throws Exception {
        CallCounter md5 = new CallCounter();
        md5.update("ab".getBytes("US-ASCII"));
        byte[] other = md5.transform("xyz".getBytes("US-ASCII"));
        md5.update((byte) 'c');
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
            new StreamCipher("secret key".getBytes("US-ASCII")).decryptBlock(encrypted, i, decrypted, i);
        }
        assertFalse(java.util.Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, decrypted);
    }
}
