package com.elrorio.inet.ssh.impl.common;

/** Creates the MACs of one SSH MAC algorithm. */
public interface MacFactory {

    /**
     * The number of key bytes that create expects. It is 0 for the none algorithm.
     */
    public int getKeyLength();

    public Mac create(byte[] key);
}
