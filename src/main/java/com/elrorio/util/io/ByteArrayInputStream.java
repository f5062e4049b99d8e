/*
 * Serves reads from a slice of a caller-supplied byte array without copying it, tracking the next
 * offset and how many bytes are left. put can point the stream at a new slice at any time, and
 * read returns -1 once the remaining count reaches zero.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from a byte array.
 */
public class ByteArrayInputStream extends InputStream {

    private final byte[] oneByteBuffer;

    private byte[] data;
    private int offset;
    private int length;

    public ByteArrayInputStream(byte[] data, int offset, int length) {
        this.oneByteBuffer = new byte[1];

        put(data, offset, length);
    }

    public ByteArrayInputStream(byte[] data) {
        this(data, 0, data.length);
    }

    public void put(byte[] data, int offset, int length) {
        this.data = data;
        this.length = length;
        this.offset = offset;
    }

    public int read() throws IOException {
        // The mask keeps results in the range 0..255, so a 0xFF byte returns 255 rather than the
        // -1 end marker.
        return read(oneByteBuffer) != -1 ? oneByteBuffer[0] & 0xff : -1;
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        if (length == 0)
            return -1;

        // Example: with 10 bytes left and len 4, this copies 4 bytes, then offset advances by 4
        // and length drops to 6.
        len = Math.min(len, length);
        System.arraycopy(data, offset, buffer, off, len);

        offset += len;
        length -= len;

        return len;
    }

    public int available() throws IOException {
        return length;
    }
}
