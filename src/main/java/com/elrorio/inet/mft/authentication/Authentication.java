package com.elrorio.inet.mft.authentication;

/**
 * A custom authenticator that a domain's custom authentication service loads by its class name.
 */
public interface Authentication {

    /** @return whether the login and password are valid */
    boolean perform(String login, String password);
}
