/*
 * Writes into a fixed ByteBuffer at its position with no growth. When a put fails, the exception
 * is passed to IOTools.ioException and the IOException it returns is thrown, as OutputStream
 * callers expect.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes data to a {@link ByteBuffer} object.
 */
public class ByteBufferOutputStream extends OutputStream {

    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        Assert.notNull(buffer);

        this.buffer = buffer;
    }

    public void write(int b) throws IOException {
        try {
            // A full buffer makes put throw BufferOverflowException, and a read-only buffer throws
            // ReadOnlyBufferException.
            buffer.put((byte) b);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // A bulk put that does not fit transfers nothing, because ByteBuffer checks the
            // remaining space before copying.
            buffer.put(b, off, len);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Sets position to zero and limit to capacity, so the next writes overwrite earlier content.
     */
    public void clear() {
        buffer.clear();
    }

    public ByteBuffer buffer() {
        return buffer;
    }
}
