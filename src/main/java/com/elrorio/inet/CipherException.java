/*
 * IOException subtype for failures while building cipher streams, with an optional message and
 * cause.
 */
package com.elrorio.inet;

import java.io.IOException;

public class CipherException extends IOException {

    /**
     * wrap always throws and never returns. An existing CipherException is rethrown as is, and any
     * other cause is wrapped.
     */
    public static CipherException wrap(Throwable cause) throws CipherException {
        throw cause instanceof CipherException ? (CipherException) cause : new CipherException(cause);
    }

    public CipherException() {
    }

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message);
        // The cause is attached with initCause because the superclass constructor used here takes
        // only a message.
        initCause(cause);
    }

    public CipherException(Throwable cause) {
        initCause(cause);
    }
}
