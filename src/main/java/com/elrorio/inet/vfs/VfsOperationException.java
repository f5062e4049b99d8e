/*
 * VfsException subtype with no extra state, built with a message, a cause or neither.
 */
package com.elrorio.inet.vfs;

public class VfsOperationException extends VfsException {

    public VfsOperationException() {
    }

    public VfsOperationException(String message) {
        super(message);
    }

    public VfsOperationException(Throwable cause) {
        super(cause);
    }

}
