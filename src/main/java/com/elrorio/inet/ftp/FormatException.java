package com.elrorio.inet.ftp;

/**
 * Signals that a transport address could not be formatted or parsed.
 */
public class FormatException extends Exception {

    /**
     * Keeps the failure that stopped the formatting or parsing as the cause.
     */
    public FormatException(Throwable cause) {
        super(cause);
    }
}
