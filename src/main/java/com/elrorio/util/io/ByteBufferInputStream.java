/*
 * Adapts a shared ByteBuffer to InputStream, reading from its current position up to its limit and
 * advancing that position. available, clear and buffer() act on the caller's own object. After
 * clear, reading starts again from index 0 and runs up to the buffer's capacity.
 */
package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads data from a {@link ByteBuffer} object.
 */
public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        Assert.notNull(buffer);

        this.buffer = buffer;
    }

    public int read() {
        return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) {
        if (!buffer.hasRemaining())
            return -1;

        // Clamping len keeps ByteBuffer.get from throwing; for example, with 3 bytes remaining and
        // len 8, only 3 are read.
        len = Math.min(len, buffer.remaining());
        buffer.get(b, off, len);

        return len;
    }

    public int available() {
        return buffer.remaining();
    }

    public void clear() {
        buffer.clear();
    }

    public ByteBuffer buffer() {
        return buffer;
    }
}
