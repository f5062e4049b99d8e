package com.elrorio.inet.ftp;

/**
 * Signals that the control connection to the FTP server was lost.
 */
public class FtpConnectionLostException extends FtpException {

    /**
     * The cause holds the failure that ended the connection.
     */
    public FtpConnectionLostException(String message, Throwable cause) {
        super(message, cause);
    }
}
