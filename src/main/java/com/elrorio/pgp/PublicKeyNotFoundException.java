package com.elrorio.pgp;

import java.io.IOException;

/**
 * Thrown when the public key that signed a PGP message isn't in the keystore.
 */
public class PublicKeyNotFoundException extends IOException {

    public PublicKeyNotFoundException(long keyId) {
        // The key ID is written in upper-case hex without leading zeros, e.g. 0xA1B as "A1B".
        super("No public key found for key ID " + Long.toHexString(keyId).toUpperCase());
    }
}
