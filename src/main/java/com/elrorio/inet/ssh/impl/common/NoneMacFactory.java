package com.elrorio.inet.ssh.impl.common;

/** The "none" MAC algorithm: no MAC is sent or checked. */
public class NoneMacFactory implements MacFactory, Mac {

    public int getKeyLength() {
        return 0;
    }

    public Mac create(byte[] key) {
        return this;
    }

    public int getLength() {
        return 0;
    }

    public byte[] compute(long sequence, byte[] data, int offset, int length) {
        // An empty array matches getLength 0, so the MAC adds no bytes to a packet.
        return new byte[0];
    }
}
