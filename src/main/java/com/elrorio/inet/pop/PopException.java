package com.elrorio.inet.pop;

/**
 * Thrown when a POP3 command fails or the POP3 server answers with an error.
 */
public class PopException extends Exception {

    public PopException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause for callers to inspect.
     */
    public PopException(String message, Throwable cause) {
        super(message, cause);
    }
}
