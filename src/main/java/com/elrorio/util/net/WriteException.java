package com.elrorio.util.net;

/**
 * Thrown when writing on a connection failed.
 */
public class WriteException extends ConnectionException {

    /**
     * Wraps the failure the socket or stream reported while writing.
     */
    public WriteException(Throwable cause) {
        super(cause);
    }
}
