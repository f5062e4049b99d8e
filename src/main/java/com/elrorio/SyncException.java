package com.elrorio;

/**
 * Thrown when a synchronization or transfer between a local and a remote folder fails.
 */
public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public SyncException(Throwable cause) {
        // The message becomes the cause's toString, as Exception(Throwable) sets it.
        super(cause);
    }
}
