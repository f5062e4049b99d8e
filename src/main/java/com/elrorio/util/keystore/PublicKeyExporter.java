package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Stores a public key.
 */
public interface PublicKeyExporter {

    /**
     * Gets the key as a record.
     */
    void setPublicKey(PublicKeyRecord publicKey) throws IOException;
}
