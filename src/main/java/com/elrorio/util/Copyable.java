package com.elrorio.util;

/**
 * An object that makes copies of itself.
 * @param <T> the type of the copy
 */
public interface Copyable<T> {

    /**
     * @return a new object equal to this one
     */
    T copy();
}
