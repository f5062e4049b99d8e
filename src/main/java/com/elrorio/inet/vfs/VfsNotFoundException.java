package com.elrorio.inet.vfs;

/**
 * A file was not found.
 */
public class VfsNotFoundException extends VfsOperationException {

    /**
     * A VfsOperationException, so handlers of that type catch this one too.
     */
    public VfsNotFoundException() {
    }

    public VfsNotFoundException(String message) {
        super(message);
    }
}
