package com.elrorio.inet.ssh.connection;

import java.io.IOException;

/** Signals that the peer refused or failed a request of the SSH connection protocol. */
public class ConnectionException extends IOException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Exception cause) {
        // Takes the cause's message as its own and keeps the cause for the stack trace.
        super(cause.getMessage(), cause);
    }
}
