/*
 * Signals a failed file operation as a VfsOperationException, with an optional message.
 */
package com.elrorio.inet.vfs;

/**
 * A file operation failed.
 */
public class VfsOperationException2 extends VfsOperationException {

    public VfsOperationException2() {
    }

    public VfsOperationException2(String message) {
        super(message);
    }
}
