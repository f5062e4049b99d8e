package com.elrorio;

/**
 * Thrown when a program's command line holds an argument it doesn't accept.
 */
public class CommandLineException extends Exception {

    /**
     * Carries only a message, with no underlying cause to chain.
     */
    public CommandLineException(String message) {
        super(message);
    }
}
