package com.elrorio.inet.mime;

/**
 * Thrown when a MIME message, header or attachment can't be built or parsed.
 */
public class MimeException extends Exception {

    public MimeException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause, so its trace survives.
     */
    public MimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
