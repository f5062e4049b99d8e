package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Stores a key pair.
 */
public interface KeyPairExporter {

    /**
     * Gets both keys together as a record.
     */
    void setKeyPair(KeyPairRecord keyPair) throws IOException;
}
