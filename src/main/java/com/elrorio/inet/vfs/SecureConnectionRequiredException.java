package com.elrorio.inet.vfs;

/**
 * The account may log in over a secured connection only.
 */
public class SecureConnectionRequiredException extends LoginException {

    public SecureConnectionRequiredException() {
    }

    /**
     * The message goes to LoginException; this class adds no state of its own.
     */
    public SecureConnectionRequiredException(String message) {
        super(message);
    }
}
