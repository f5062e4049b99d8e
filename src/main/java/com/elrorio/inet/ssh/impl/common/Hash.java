package com.elrorio.inet.ssh.impl.common;

/** The hash of a key exchange method, used for the exchange hash and key derivation (RFC 4253, section 7.2). */
public interface Hash {

    /**
     * Number of bytes that digest returns.
     */
    public int getLength();

    public void update(byte octet);

    public void update(byte[] octets);

    public void update(byte[] octets, int beginIndex, int length);

    public byte[] digest();

    /**
     * Starts a new hash, discarding all earlier updates.
     */
    public void reset();
}
