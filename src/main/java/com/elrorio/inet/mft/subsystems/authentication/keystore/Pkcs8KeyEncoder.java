package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

/**
 * Writes a private key as an unencrypted PKCS#8 structure (DER).
 */
public class Pkcs8KeyEncoder implements KeyExporter {

    /**
     * The output is not encrypted, and getEncoded may answer null for a key that has no encoding.
     */
    public byte[] export(PrivateKey privateKey) {
        return privateKey.getEncoded();
    }
}
