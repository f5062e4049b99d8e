package com.elrorio.inet.ssh;

import java.io.IOException;

/** Signals a failure of an SSH shell session. */
public class SshException extends IOException {

    /**
     * Keeps only a message; no constructor here takes a cause.
     */
    public SshException(String message) {
        super(message);
    }
}
