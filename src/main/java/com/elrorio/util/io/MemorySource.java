/*
 * Keeps the data as a byte array that is always readable and writable. Reads see the current
 * array, and a write replaces the whole array only when its output stream is closed.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataSource} held in memory: reads the bytes it was given, or the last ones written to it.
 */
public class MemorySource implements DataSource {

    private byte[] buffer;

    public MemorySource() {
        this(new byte[0]);
    }

    public MemorySource(byte[] buffer) {
        this.buffer = buffer;
    }

    public boolean writeAllowed() {
        return true;
    }

    public boolean readAllowed() {
        return true;
    }

    public InputStream getInputStream() throws IOException {
        // Each stream starts at the first byte of the array current at the time of the call.
        return new java.io.ByteArrayInputStream(buffer);
    }

    public OutputStream getOutputStream() throws IOException {
        return new java.io.ByteArrayOutputStream() {
            public void close() throws IOException {
                super.close();
                // The array is replaced only here, so bytes written are invisible to readers until
                // the stream is closed, and a stream that is never closed leaves the old data in
                // place.
                buffer = toByteArray();
            }
        };
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
