/*
 * Key agreement contract: create a key pair, then derive a secret of a requested length from that
 * pair and a peer's public key.
 */
package com.elrorio.inet;

public interface KeyExchange2 {

    BytePair createKeyPair() throws KeyExchangeException;

    byte[] deriveSecret(BytePair keys, byte[] publicKey, int requiredKeyLen) throws KeyExchangeException;
}
