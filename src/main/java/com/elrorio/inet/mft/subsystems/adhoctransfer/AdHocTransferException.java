/*
 * Base exception of the ad hoc transfer subsystem. Its subclasses name the specific failures.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

public class AdHocTransferException extends Exception {
    public static int abortLoops;

    public static int flag;

    public AdHocTransferException() {
    }

    public AdHocTransferException(String message) {
        super(message);
    }

    public AdHocTransferException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the same instance when the error is already of this type, so it is never wrapped
     * twice. Any other throwable becomes the cause of a new instance.
     */
    public static AdHocTransferException wrap(Throwable error) {
        return error instanceof AdHocTransferException ? (AdHocTransferException) error : new AdHocTransferException(error);
    }
}
