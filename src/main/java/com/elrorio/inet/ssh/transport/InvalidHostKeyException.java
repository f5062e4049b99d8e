package com.elrorio.inet.ssh.transport;

/** Signals that the server's host key was refused by the host key verifier. */
public class InvalidHostKeyException extends TransportException {

    /**
     * As a TransportException, it is caught wherever those are caught.
     */
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
