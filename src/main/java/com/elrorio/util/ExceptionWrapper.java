package com.elrorio.util;

/**
 * An exception that carries another one.
 */
public interface ExceptionWrapper {

    /**
     * @return the exception carried, or null
     */
    Exception getException();
}
