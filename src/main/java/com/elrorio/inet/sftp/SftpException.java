package com.elrorio.inet.sftp;

import java.io.IOException;

/** Signals a failure of an SFTP operation; the underlying exception, if any, is kept. */
public class SftpException extends IOException {

    private final Exception exception;

    public SftpException(String message) {
        this(message, null);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
        // A cause that is not an Exception, such as an Error, stays the cause but getException
        // answers null.
        this.exception = cause instanceof Exception ? (Exception) cause : null;
    }

    public Exception getException() {
        return exception;
    }
}
