package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

/**
 * Writes a private key in one file format.
 */
public interface KeyExporter {

    byte[] export(PrivateKey privateKey) throws Exception;
}
