/*
 * IOException variants that attach a cause through initCause, with or without a message.
 */
package com.elrorio.inet;

import java.io.IOException;

/**
 * Allows IOExceptions to be chained.
 */
public class NestedIOException extends IOException {

    public NestedIOException() {
    }

    public NestedIOException(String message) {
        super(message);
    }

    public NestedIOException(String message, Throwable cause) {
        super(message);
        // IOException(String) takes no cause, so the cause is attached afterwards. initCause may
        // run only once per instance.
        initCause(cause);
    }

    public NestedIOException(Throwable cause) {
        // Unlike Throwable(Throwable), getMessage stays null here even though a cause is set.
        initCause(cause);
    }

}
