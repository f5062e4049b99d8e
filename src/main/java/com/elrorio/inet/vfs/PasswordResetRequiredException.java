package com.elrorio.inet.vfs;

/**
 * The account must reset its password before it logs in.
 */
public class PasswordResetRequiredException extends LoginException {

    /**
     * A LoginException, so LoginException.wrap passes it through unchanged.
     */
    public PasswordResetRequiredException() {
    }

    public PasswordResetRequiredException(String message) {
        super(message);
    }
}
