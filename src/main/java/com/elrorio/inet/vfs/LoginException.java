package com.elrorio.inet.vfs;

/**
 * A login was refused.
 */
public class LoginException extends AuthenticationException {

    public LoginException() {
    }

    public LoginException(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause, so the cause must not be null.
     */
    public LoginException(Throwable cause) {
        super(cause.getMessage());
        initCause(cause);
    }

    /** The exception itself when it is a login exception, else a login exception that wraps it. */
    public static LoginException wrap(Exception e) {
        // Any other exception, checked or not, is wrapped with its message.
        return e instanceof LoginException ? (LoginException) e : new LoginException(e);
    }
}
