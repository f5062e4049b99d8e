package com.elrorio.util.reflection;

/**
 * Thrown when an {@link ObjectProperty} can't be read or written.
 */
public class PropertyException extends ReflectionException {

    public PropertyException(Throwable cause, ObjectProperty property) {
        // The message is the property's text, or "null" when the property is null.
        super(String.valueOf(property), cause);
    }
}
