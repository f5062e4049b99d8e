/*
 * Signals a refused connection as a ConnectionException subtype, with or without a message.
 */
package com.elrorio.inet.vfs;

/**
 * A connection was refused.
 */
public class ConnectionRejectedException extends ConnectionException {

    public ConnectionRejectedException() {
    }

    public ConnectionRejectedException(String message) {
        super(message);
    }
}
