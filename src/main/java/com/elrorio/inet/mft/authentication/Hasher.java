package com.elrorio.inet.mft.authentication;

/**
 * Turns a password into the hash that an account store keeps.
 */
public interface Hasher {

    /**
     * The salt comes first. Both arguments are strings, so swapping them still compiles.
     */
    String createHash(String salt, String password);
}
