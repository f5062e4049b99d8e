package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Checks the credentials of a login against an account source.
 */
public interface AuthenticationService {

    /**
     * Returns normally only when the credentials are accepted; a rejection is an exception.
     */
    void authenticate(Credentials credentials) throws AuthenticationException;
}
