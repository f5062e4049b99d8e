package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a key pair from where it is stored.
 */
public interface KeyPairImporter {

    /**
     * Returns both keys together as a record.
     */
    KeyPairRecord getKeyPair() throws IOException;
}
