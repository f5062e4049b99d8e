package com.elrorio.inet.mft.subsystems.management;

/**
 * Errors that the management service reports to its client.
 */
public enum ErrorCode {
    /**
     * ClientManager carries the code of each ErrorMessage into its ManagerRemoteException.
     */
    UNSUPPORTED_VERSION,
    UNSUPPORTED_MESSAGE,
    NOT_AUTHENTICATED,
    BAD_CREDENTIALS,
    SERVER_ERROR,
    DOMAIN_NOT_FOUND,
    ACCOUNT_NOT_FOUND,
    ACCOUNT_NOT_ALLOWED,
    OPERATION_NOT_ALLOWED,
    SERVICE_EXISTS,
    TEST_INVALID_CREDENTIALS,
    UNSUPPORTED_DB_DRIVER
}
