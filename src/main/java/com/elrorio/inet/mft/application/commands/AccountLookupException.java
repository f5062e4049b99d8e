package com.elrorio.inet.mft.application.commands;

/**
 * Thrown by a command when what it names is not on the server.
 */
public class AccountLookupException extends Exception {
    /**
     * Takes a message only and no cause.
     */
    public AccountLookupException(String message) {
        super(message);
    }
}
