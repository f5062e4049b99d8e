package com.elrorio.inet.vfs;

/**
 * The login or the password is wrong.
 */
public class CredentialsRejectedException extends LoginException {

    /**
     * A LoginException, so LoginException.wrap passes it through unchanged.
     */
    public CredentialsRejectedException() {
    }

    public CredentialsRejectedException(String message) {
        super(message);
    }
}
