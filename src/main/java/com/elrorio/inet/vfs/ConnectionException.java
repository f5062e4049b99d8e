package com.elrorio.inet.vfs;

/**
 * A connection to the file system failed or was refused.
 */
public class ConnectionException extends VfsException {

    /**
     * Parent of ConnectionRejectedException; a VfsException, not an authentication one.
     */
    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }
}
