/*
 * Checked exception for virtual file system operations, with a factory that turns any throwable
 * into one.
 */
package com.elrorio.inet.vfs;

public class VfsException extends Exception {

    /**
     * An existing VfsException is returned as is, so wrapping twice does not nest; otherwise the
     * cause's message is reused when it has one.
     */
    public static VfsException wrap(Throwable cause) {
        if (cause instanceof VfsException) {
            return (VfsException) cause;
        } else if (cause.getMessage() != null) {
            return new VfsException(cause.getMessage(), cause);
        } else {
            return new VfsException(cause);
        }
    }

    public VfsException() {
    }

    public VfsException(String message) {
        super(message);
    }

    public VfsException(String message, Throwable cause) {
        super(message, cause);
    }

    public VfsException(Throwable cause) {
        super(cause);
    }

}
