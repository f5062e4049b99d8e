package com.elrorio.inet.mft;

import java.util.Set;

/**
 * Where the server's administrators are kept.
 */
public interface AdministratorRepository {

    Set<Administrator> getAdministrators() throws OperationException;

    void setAdministrators(Set<Administrator> administrators) throws OperationException;

    /** @return the administrator whom the name and password identify */
    Administrator findAdministrator(String username, String password) throws AdministratorNotFoundException, OperationException;

    /**
     * Wraps the storage failure as the cause.
     */
    class OperationException extends Exception {
        public OperationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Thrown when no administrator matches both the name and the password. It carries no message.
     */
    class AdministratorNotFoundException extends Exception {
    }
}
