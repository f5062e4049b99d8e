package com.elrorio.util;

import java.io.ByteArrayInputStream;

/**
 * Reads the bytes of an array; the stream made with no array is empty.
 */
public class ByteArrayStream extends ByteArrayInputStream {

    public ByteArrayStream() {
        // An empty array, so the first read returns -1.
        this(new byte[0]);
    }

    public ByteArrayStream(byte[] data) {
        super(data);
    }
}
