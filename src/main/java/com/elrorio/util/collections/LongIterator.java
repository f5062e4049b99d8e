/*
 * Declares a resettable iterator that returns primitive long values.
 */
package com.elrorio.util.collections;

public interface LongIterator {

    boolean hasNext();

    long next();

    void reset();
}
