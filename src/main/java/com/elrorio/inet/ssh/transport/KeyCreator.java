/*
 * Holds K, H and a MessageDigest from one key exchange and derives each key on request. The digest
 * is shared state, so createKey is synchronized and resets it before use.
 */
package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * Derives the session keys from the result of a key exchange (RFC 4253, section 7.2):
 * HASH(K || H || letter || session_id), extended by HASH(K || H || key so far) while too short.
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public synchronized byte[] createKey(char letter, int length, byte[] sessionId) {
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        // The letter is hashed as a single byte, its low eight bits.
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        // Each round appends HASH(K || H || key so far), and the result is then cut to length.
        // With a 20-byte digest and a length of 32, one round gives 40 bytes, truncated to 32.
        while (key.length < length) {
            digest.reset();
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key);
            byte[] more = digest.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }
}
