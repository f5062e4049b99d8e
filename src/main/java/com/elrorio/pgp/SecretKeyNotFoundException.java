package com.elrorio.pgp;

import java.io.IOException;

/**
 * Thrown when none of the keystore's secret keys can decrypt a PGP message.
 */
public class SecretKeyNotFoundException extends IOException {

    /**
     * An IOException, so stream code can report it without wrapping.
     */
    public SecretKeyNotFoundException() {
        super("No secret key for the message was found");
    }
}
