package com.elrorio.util;

/**
 * An object that frees what it holds when it is destroyed.
 */
public interface Destroyable {

    /**
     * Frees what the object holds; the interface does not say whether a second call is allowed.
     */
    void destroy();
}
