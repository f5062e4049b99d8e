package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a public key from where it is stored.
 */
public interface PublicKeyImporter {

    /**
     * Returns the key as a record.
     */
    PublicKeyRecord getPublicKey() throws IOException;
}
