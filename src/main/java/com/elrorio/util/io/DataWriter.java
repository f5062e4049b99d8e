package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a value of type T to a stream.
 */
public interface DataWriter<T> {

    /**
     * Writes one value at the stream's current position.
     */
    void write(T value, OutputStream out) throws IOException;
}
