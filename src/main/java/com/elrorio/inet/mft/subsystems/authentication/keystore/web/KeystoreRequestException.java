package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

/**
 * The key manager could not reach the key store of the domain.
 */
class KeystoreRequestException extends RuntimeException {

    /**
     * The helper is not kept; only the cause travels with the exception.
     */
    KeystoreRequestException(ViewHelper helper, Throwable cause) {
        super(cause);
    }
}
