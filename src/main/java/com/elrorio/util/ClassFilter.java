package com.elrorio.util;

/**
 * Selects classes.
 */
public interface ClassFilter {

    /**
     * @param c a class
     * @return true to select it
     */
    boolean accept(Class c);
}
