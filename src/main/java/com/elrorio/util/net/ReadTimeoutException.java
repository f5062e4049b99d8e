package com.elrorio.util.net;

/**
 * Thrown when reading on a connection timed out.
 */
public class ReadTimeoutException extends ConnectionException {

    /**
     * Wraps the timeout the socket or stream reported.
     */
    public ReadTimeoutException(Throwable cause) {
        super(cause);
    }
}
