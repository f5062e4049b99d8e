package com.elrorio.util.regex;

/**
 * Thrown when a {@link Matcher} can't be made of an expression.
 */
public class CreationException extends Exception {

    public CreationException(Throwable cause) {
        // Wraps the failure met while reading an expression.
        super(cause);
    }
}
