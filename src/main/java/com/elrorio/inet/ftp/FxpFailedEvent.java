/*
 * An FxpEndEvent that also carries the exception which ended the transfer, so handlers can tell
 * failure apart by type.
 */
package com.elrorio.inet.ftp;

public class FxpFailedEvent extends FxpEndEvent {
    private final Exception exception;

    public FxpFailedEvent(Object source, Object target, String filename, Exception exception) {
        super(source, target, filename);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
