package com.elrorio;

/**
 * A private and a public key made by {@link RsaKeyGenerator}.
 */
public class RsaKeyPair {

    private final BigIntegerPairAlt privateKey;
    private final BigIntegerPair publicKey;

    /**
     * Stores both keys as given; nothing here checks that they belong together.
     */
    public RsaKeyPair(BigIntegerPairAlt privateKey, BigIntegerPair publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public BigIntegerPairAlt getPrivateKey() {
        return privateKey;
    }

    public BigIntegerPair getPublicKey() {
        return publicKey;
    }
}
