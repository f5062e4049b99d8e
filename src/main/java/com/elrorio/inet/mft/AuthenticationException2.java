package com.elrorio.inet.mft;

/**
 * Thrown when a password is refused by the domain's rules.
 */
public class AuthenticationException2 extends Exception {

    /**
     * This form gives the caller no reason for the refusal.
     */
    public AuthenticationException2() {
    }

    public AuthenticationException2(String message) {
        super(message);
    }
}
