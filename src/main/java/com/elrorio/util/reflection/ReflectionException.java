package com.elrorio.util.reflection;

/**
 * Thrown when a reflective lookup or call fails.
 */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        // The message becomes the cause's text, or null without a cause.
        super(cause);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
