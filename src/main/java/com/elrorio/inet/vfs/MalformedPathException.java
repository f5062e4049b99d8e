package com.elrorio.inet.vfs;

/**
 * A path is not well formed.
 */
public class MalformedPathException extends InvalidPathException {

    /**
     * Also an InvalidPathException, so handlers of invalid paths catch it.
     */
    public MalformedPathException() {
    }

    public MalformedPathException(String message) {
        super(message);
    }
}
