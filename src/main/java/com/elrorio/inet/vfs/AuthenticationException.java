package com.elrorio.inet.vfs;

/**
 * The credentials of a login were not accepted.
 */
public class AuthenticationException extends VfsException {

    /**
     * Base of every login exception, and itself a VfsException.
     */
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
