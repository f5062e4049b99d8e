package com.elrorio;

/**
 * Thrown when a licence check refuses the licence.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The given error as a LicenseException (itself if it is one). */
    public static LicenseException wrap(Throwable error) {
        // The same instance comes back, so wrapping twice adds no layer.
        if (error instanceof LicenseException) {
            return (LicenseException) error;
        }
        // Keeps the message and chains the error as the cause.
        return new LicenseException(error.getMessage(), error);
    }
}
