package com.elrorio.inet.vfs;

/**
 * A path names no valid file for the operation.
 */
public class InvalidPathException extends VfsOperationException {

    /**
     * Parent of MalformedPathException, so catching it covers both.
     */
    public InvalidPathException() {
    }

    public InvalidPathException(String message) {
        super(message);
    }
}
