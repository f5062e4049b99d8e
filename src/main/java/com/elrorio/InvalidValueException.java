package com.elrorio;

/**
 * Thrown when a value can't be parsed or used, such as a badly encoded key.
 */
public class InvalidValueException extends Exception {

    /**
     * A checked exception: callers must handle values that fail to parse.
     */
    public InvalidValueException(String message) {
        super(message);
    }
}
