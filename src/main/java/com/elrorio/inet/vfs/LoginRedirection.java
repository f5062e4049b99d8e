package com.elrorio.inet.vfs;

/**
 * Where a client goes after its login; a handler turns it into a location.
 */
public interface LoginRedirection<H extends LoginRedirection.HandlerBase> {

    /**
     * Each redirection class fixes H to its own Handler, so only a matching handler compiles.
     */
    String accept(H handler);

    interface HandlerBase {
    }
}
