/*
 * Checked exception for a refused operation, built with no detail, with a message, or with a
 * cause.
 */
package com.elrorio.util.event;

public class PermissionException extends Exception {

    public PermissionException() {
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable cause) {
        super(cause);
    }
}
