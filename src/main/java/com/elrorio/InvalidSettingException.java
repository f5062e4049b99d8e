package com.elrorio;

/**
 * Thrown when a setting is given a value it doesn't accept.
 */
public class InvalidSettingException extends IllegalArgumentException {

    /**
     * Transient, so serializing the exception drops the source, which can be any object.
     */
    private final transient Object source;

    public InvalidSettingException(Object source, String message) {
        super(message);
        this.source = source;
    }

    /** The object whose setting was refused. */
    public Object getSource() {
        return source;
    }
}
