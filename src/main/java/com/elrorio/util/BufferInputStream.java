package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the bytes of a {@link Buffer}, from an index up to the buffer's length.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    /**
     * Goes back to the start of the buffer.
     */
    public void reset() {
        // Always goes back to 0, whatever mark was called with.
        index = 0;
    }

    public int available() {
        // Never negative, even when the index is past the buffer's length.
        return Math.max(0, buffer.getLength() - index);
    }

    public int read() {
        // The mask gives 0 to 255, so a byte of FF is never mistaken for -1.
        return available() > 0 ? buffer.get(index++) & 0xff : -1;
    }

    public int read(byte[] array, int offset, int length) {
        Assert.isValidArray(array, offset, length);
        // A length of 0 returns 0 even at the end, as InputStream requires; -1 comes only when
        // bytes were asked for.
        if (length == 0) {
            return 0;
        }
        int count = Math.min(length, available());
        if (count == 0) {
            return -1;
        }
        System.arraycopy(buffer.getBuffer(), index, array, offset, count);
        index += count;
        return count;
    }
}
