package com.elrorio.inet.imap;

/**
 * Thrown when an IMAP command fails or the IMAP server answers with an error.
 */
public class ImapException extends Exception {

    public ImapException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the lower-level failure as the cause.
     */
    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
