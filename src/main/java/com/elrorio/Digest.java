package com.elrorio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest, SHA-1 unless a subclass names another algorithm.
 */
public class Digest implements ByteDigest {

    private final MessageDigest digest;

    public Digest() {
        this("SHA-1");
    }

    protected Digest(String algorithm) {
        try {
            // An unknown algorithm name is a programming error, so it becomes an unchecked
            // exception.
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The length of the digest in bytes. */
    public int getLength() {
        // 20 for SHA-1, 16 for MD5.
        return digest.getDigestLength();
    }

    public void update(byte data) {
        digest.update(data);
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public byte[] digest() {
        // MessageDigest resets itself after digest, so the next update starts a new message.
        return digest.digest();
    }

    /** The digest of the bytes fed so far followed by data. */
    public byte[] digest(byte[] data) {
        return digest.digest(data);
    }

    public void reset() {
        digest.reset();
    }
}
