package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a value of type T from a stream.
 */
public interface DataReader<T> {

    /**
     * Reads one value starting at the stream's current position.
     */
    T read(InputStream in) throws IOException;
}
