package com.elrorio.inet.vfs;

/**
 * Access to the file system was denied.
 */
public class AccessDeniedException extends LoginException {

    public AccessDeniedException() {
    }

    /**
     * A LoginException, and not the same class as IPAccessVerifier.AccessDeniedException.
     */
    public AccessDeniedException(String message) {
        super(message);
    }
}
