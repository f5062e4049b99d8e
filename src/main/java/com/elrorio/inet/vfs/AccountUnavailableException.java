package com.elrorio.inet.vfs;

/**
 * The account of a login can't be had.
 */
public class AccountUnavailableException extends LoginException {

    /**
     * Also a LoginException, so it is caught wherever refused logins are.
     */
    public AccountUnavailableException() {
    }

    public AccountUnavailableException(String message) {
        super(message);
    }
}
