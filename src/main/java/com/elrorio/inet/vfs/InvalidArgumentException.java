package com.elrorio.inet.vfs;

/**
 * An argument of a file operation is not valid.
 */
public class InvalidArgumentException extends VfsOperationException {

    /**
     * A VfsOperationException; InvalidPathException is its sibling, not its parent.
     */
    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String message) {
        super(message);
    }
}
