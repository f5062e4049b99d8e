/*
 * The three constructors pass a message, a cause, or both to Exception; FtpConnectionLostException
 * extends this class.
 */
package com.elrorio.inet.ftp;

/**
 * Signals a failed FTP operation.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(Throwable cause) {
        super(cause);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
