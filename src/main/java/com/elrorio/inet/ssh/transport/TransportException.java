package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/** Signals a failure of the SSH transport layer. */
public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception cause) {
        // The cause's message becomes this message, null if the cause has none.
        super(cause.getMessage(), cause);
    }
}
