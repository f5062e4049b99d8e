/*
 * Audit log search failure that carries either a message or an underlying cause.
 */
package com.elrorio.inet.mft.subsystems.audit;

public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }
}
