package com.elrorio.inet.ftp.a;

import java.io.IOException;

/**
 * Thrown by a {@link TransferListener} to stop a transfer.
 */
public class TransferException extends IOException {

    /**
     * Carries no message or cause; its type alone marks the stop.
     */
    public TransferException() {
        super();
    }
}
