package com.elrorio;

/**
 * A message digest that is fed bytes and then gives its result.
 */
public interface ByteDigest {

    /**
     * Feeds length bytes of data, starting at offset, into the digest.
     */
    void update(byte[] data, int offset, int length);

    /** The digest of all the bytes fed so far; the digest starts over afterwards. */
    byte[] digest();
}
