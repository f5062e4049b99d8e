package com.elrorio.inet.ssh.impl.common;

/** A negotiated SSH message authentication code (RFC 4253, section 6.4). */
public interface Mac {

    /**
     * The number of MAC bytes per packet, and the length of every array that compute returns.
     */
    public int getLength();

    /** Computes mac(key, sequence number || unencrypted packet). */
    public byte[] compute(long sequence, byte[] data, int offset, int length);
}
