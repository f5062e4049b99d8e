package com.elrorio.inet.vfs;

/**
 * The account may not log in.
 */
public class LoginDeniedException extends LoginException {

    /**
     * A LoginException; LoginException.wrap returns it as it is.
     */
    public LoginDeniedException() {
    }

    public LoginDeniedException(String message) {
        super(message);
    }
}
