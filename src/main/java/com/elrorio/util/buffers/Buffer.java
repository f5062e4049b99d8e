package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * A byte store written at its end and read from a movable read index.
 */
public interface Buffer {

    int read() throws IOException;

    int read(byte[] buf) throws IOException;

    int read(byte[] buf, int offset, int len) throws IOException;

    /**
     * Sizes and indices are long, so they aren't bound to the int range of array offsets.
     */
    long available();

    long getReadIndex();

    void setReadIndex(long readIndex);

    void write(int b) throws IOException;

    void write(byte[] buf) throws IOException;

    void write(byte[] buf, int offset, int len) throws IOException;

    long getWriteIndex();

    void resetWrite();

    void close();
}
