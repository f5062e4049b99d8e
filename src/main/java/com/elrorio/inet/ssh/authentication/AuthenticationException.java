package com.elrorio.inet.ssh.authentication;

import java.io.IOException;

/** Signals that the server refused every authentication method tried. */
public class AuthenticationException extends IOException {

    /**
     * UserDataBasedRequest passes the user name as the message.
     */
    public AuthenticationException(String message) {
        super(message);
    }
}
