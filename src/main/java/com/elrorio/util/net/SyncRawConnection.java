/*
 * Defines blocking byte reads, writes and flushes on a connection, plus two stream adapters that
 * let InputStream and OutputStream code use it. Each adapter forwards every call straight to the
 * wrapped connection and keeps no buffer of its own. Neither adapter overrides close, so closing a
 * stream leaves the connection open.
 */
package com.elrorio.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection whose bytes are read and written by the caller.
 */
public interface SyncRawConnection extends Connection {

    /**
     * ConnectionInputStream returns this value unchanged as InputStream.read(), so stream callers
     * see exactly what the connection gives.
     */
    int read() throws ConnectionException;

    int read(byte[] buffer, int offset, int length) throws ConnectionException;

    void write(byte b) throws ConnectionException;

    void write(byte[] buffer, int offset, int length) throws ConnectionException;

    void flush() throws ConnectionException;

    /**
     * Reads the bytes of a connection as a stream.
     */
    public static class ConnectionInputStream extends InputStream {

        /**
         * Connection that every read is forwarded to.
         */
        private final SyncRawConnection base;

        public ConnectionInputStream(SyncRawConnection base) {
            this.base = base;
        }

        public int read() throws IOException {
            return base.read();
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            return base.read(buffer, offset, length);
        }
    }

    /**
     * Writes to a connection as a stream.
     */
    public static class ConnectionOutputStream extends OutputStream {

        /**
         * Connection that every write and flush is forwarded to.
         */
        private final SyncRawConnection base;

        public ConnectionOutputStream(SyncRawConnection base) {
            this.base = base;
        }

        public void write(int b) throws IOException {
            // The cast keeps only the low eight bits of b, as OutputStream.write(int) requires;
            // e.g. 0x1FF is sent as 0xFF.
            base.write((byte) b);
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            base.write(buffer, offset, length);
        }

        public void flush() throws IOException {
            base.flush();
        }
    }
}
