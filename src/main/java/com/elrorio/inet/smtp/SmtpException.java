package com.elrorio.inet.smtp;

/**
 * Thrown when an SMTP command fails or the SMTP server rejects it.
 */
public class SmtpException extends Exception {

    public SmtpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as an IOException, as the cause.
     */
    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
