package com.elrorio.inet.ssh.impl.common;

/** Creates the ciphers of one SSH encryption algorithm. */
public interface CipherFactory {

    /**
     * The number of key bytes that createEncipher and createDecipher expect. It is 0 for the none
     * algorithm.
     */
    public int getKeyLength();

    public int getBlockLength();

    public Cipher createEncipher(byte[] key, byte[] intVector);

    public Cipher createDecipher(byte[] key, byte[] intVector);
}
