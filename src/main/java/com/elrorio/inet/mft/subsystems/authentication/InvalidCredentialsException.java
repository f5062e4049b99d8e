/*
 * Authentication failure raised when the given credentials are rejected.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class InvalidCredentialsException extends AuthenticationException {

    public InvalidCredentialsException() {
    }
}
