package com.elrorio;

import java.util.EventObject;

/**
 * A local file has been copied. Its event source is the copied file's path.
 */
public class FileCopiedEvent extends EventObject {

    private final String source;
    private final String destination;

    public FileCopiedEvent(Object origin, String source, String destination) {
        // Origin becomes EventObject's source, but getSource below returns the copied path
        // instead, so origin is never returned by it.
        super(origin);
        this.source = source;
        this.destination = destination;
    }

    /** The path of the copied file. */
    @Override
    public String getSource() {
        return source;
    }

    /** The path of the copy. */
    public String getDestination() {
        return destination;
    }
}
