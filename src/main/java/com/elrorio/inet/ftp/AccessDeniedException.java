package com.elrorio.inet.ftp;

/**
 * Signals that a command needs a logged in session.
 */
public class AccessDeniedException extends Exception {

    /**
     * Carries no message and no cause.
     */
    public AccessDeniedException() {
        super();
    }
}
