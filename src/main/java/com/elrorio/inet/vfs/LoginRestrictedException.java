package com.elrorio.inet.vfs;

/**
 * The login is not allowed from where it comes or at this time.
 */
public class LoginRestrictedException extends LoginException {

    /**
     * A LoginException, caught together with the other refused-login cases.
     */
    public LoginRestrictedException() {
    }

    public LoginRestrictedException(String message) {
        super(message);
    }
}
