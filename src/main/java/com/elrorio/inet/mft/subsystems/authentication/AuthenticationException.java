/*
 * Checked exception for authentication failures, with the four usual constructors.
 * LoginFailedException increments its shared public counter, and Credentials.toString reads it.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class AuthenticationException extends Exception {
    
    public static int counter=0;
    
    public AuthenticationException() {

    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
