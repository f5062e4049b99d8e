package com.elrorio.inet.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text or of bytes, and the HMAC-MD5 of a challenge (as CRAM-MD5 answers it).
 * {@link #getHash()} gives the result as lower-case hexadecimal digits.
 */
public class MD5 {

    private final MessageDigest digest;
    private byte[] hash;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public MD5(byte[] data) {
        this();
        hash = digest(data);
    }

    public MD5(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    /** HMAC-MD5 (RFC 2104) of the challenge, keyed with the key. */
    public MD5(String challenge, String key) {
        this();
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length > 64) {
            // Keys longer than the 64-byte block are hashed first: a 70-byte key becomes 16 bytes.
            keyBytes = digest(keyBytes);
        }
        byte[] inner = new byte[64];
        byte[] outer = new byte[64];
        for (int i = 0; i < 64; i++) {
            byte k = i < keyBytes.length ? keyBytes[i] : 0;
            inner[i] = (byte) (k ^ 0x36);
            outer[i] = (byte) (k ^ 0x5c);
        }
        digest.update(inner);
        // digest() finishes over the inner pad plus the challenge and then resets, so the outer
        // pass starts clean.
        byte[] innerHash = digest(challenge.getBytes(StandardCharsets.UTF_8));
        digest.update(outer);
        hash = digest(innerHash);
    }

    public byte[] digest(byte[] data) {
        return digest.digest(data);
    }

    public String getHash() {
        // Only the constructors that take data set hash; after MD5() alone it is null.
        StringBuilder text = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }
}
