package com.elrorio.inet;

/**
 * Errors that the file server protocol reports to its client, by name.
 */
public enum ErrorCode {
    /**
     * Reported by name, so renaming a constant changes what the client receives.
     */
    NOT_AUTHENTICATED,
    SECURED_CONNECTION_REQUIRED,
    RESET_PASSWORD_REQUIRED,
    PROTOCOL_ERROR,
    INVALID_PATH,
    NO_PERMISSIONS,
    IO_ERROR,
    INTERNAL_ERROR
}
