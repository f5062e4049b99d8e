package com.elrorio.inet.connection;

/**
 * A connection could not be opened or closed.
 */
public class ConnectionException extends Exception {

    /**
     * Keeps the message and the underlying cause.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
