package com.elrorio.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CancellationException extends Exception {

    /**
     * This exception is checked and carries neither a message nor a cause.
     */
    public CancellationException() {
    }
}
