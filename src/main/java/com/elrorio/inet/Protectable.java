package com.elrorio.inet;

/**
 * Protectable connection context.
 *
 * @param <C> Protectable context class
 */
public interface Protectable<C> {

    /**
     * Protects connection.
     *
     * @param connection Connection to protect
     * @throws ProtocolIOException On protection error
     */
    void protect(C connection)
        throws ProtocolIOException;

    /**
     * Unprotects connection.
     *
     * @param connection Connection to unprotect
     * @throws ProtocolIOException On error
     */
    void unprotect(C connection)
        throws ProtocolIOException;
}
