package com.elrorio.inet.ssh.impl.common;

/** The "none" encryption algorithm: packets pass unchanged, in blocks of 8 bytes. */
public class NoneCipherFactory implements CipherFactory, Cipher {

    public int getKeyLength() {
        return 0;
    }

    public int getBlockLength() {
        // Even without encryption, padding is computed on 8-byte blocks, the SSH minimum.
        return 8;
    }

    public Cipher createEncipher(byte[] key, byte[] intVector) {
        // This object holds no state, so one instance serves as both encipher and decipher.
        return this;
    }

    public Cipher createDecipher(byte[] key, byte[] intVector) {
        return this;
    }

    public void process(byte[] data, int offset, int length) {
    }
}
