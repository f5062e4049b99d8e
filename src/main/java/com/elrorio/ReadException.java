package com.elrorio;

import java.io.IOException;

/**
 * Thrown when a stored file can't be read back, as its content is broken.
 */
public class ReadException extends IOException {

    public ReadException(Throwable cause) {
        // Takes the cause's message, so cause must not be null.
        super(cause.getMessage(), cause);
    }
}
