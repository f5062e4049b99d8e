package com.elrorio.inet.mft.management.client.api;

/** Failure of a call that the admin shell's commands make on the server's manager. */
public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }

    public ManagerException(Throwable cause) {
        super(cause);
    }
}
