/*
 * Checked exception that wraps the cause of a failed account creation.
 */
package com.elrorio.inet.mft.subsystems;

public class AccountCreationException extends Exception {

    public AccountCreationException(Throwable cause) {
        super(cause);
    }
}
