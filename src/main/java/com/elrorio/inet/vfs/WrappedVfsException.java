/*
 * VfsOperationException that either wraps a cause through the parent's Throwable constructor or
 * carries none.
 */
package com.elrorio.inet.vfs;

public class WrappedVfsException extends VfsOperationException {

    public WrappedVfsException(Throwable e) {
        super(e);
    }

    public WrappedVfsException() {
    }
}
