package com.elrorio.util.io;

import java.io.IOException;

/**
 * A stored value of type T that is read and written as a whole.
 */
public interface DataFile<T> {

    /**
     * Tells whether write() may be called.
     */
    boolean writeAllowed();

    boolean readAllowed();

    void write(T value) throws IOException;

    T read() throws IOException;
}
