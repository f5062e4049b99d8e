package com.elrorio.inet.ssh.impl.common;

/** A negotiated SSH packet cipher (RFC 4253, section 6.3), working on whole blocks in place. */
public interface Cipher {

    /**
     * Packet lengths are padded to this size. The shown implementations never return less than 8.
     */
    public int getBlockLength();

    /**
     * Encrypts or decrypts the range in place, so data holds the result afterwards.
     */
    public void process(byte[] data, int offset, int length);
}
