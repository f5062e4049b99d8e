package com.elrorio.inet.pop;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one message from a POP3 server's multi-line answer: it removes the dot
 * stuffing and ends at the line holding a single dot. Closing it reads the rest of
 * the message, but leaves the connection open.
 */
public class PopMessageReader extends FilterInputStream {

    private boolean lineStart = true;
    private boolean done = false;

    public PopMessageReader(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        if (done) {
            return -1;
        }
        int b = in.read();
        // A leading dot is stuffing and is dropped; a dot then CR or LF ends the message.
        if (lineStart && b == '.') {
            b = in.read();
            if (b == '\r' || b == '\n') {
                if (b == '\r') {
                    // Swallows the LF of the closing CRLF.
                    in.read();
                }
                b = -1;
            }
        }
        if (b == -1) {
            done = true;
            return -1;
        }
        // Only a byte after LF starts a line for the dot test.
        lineStart = b == '\n';
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = 0;
        while (count < length) {
            int b = read();
            if (b == -1) {
                break;
            }
            buffer[offset + count++] = (byte) b;
            // Returns what is buffered rather than blocking for more.
            if (in.available() == 0) {
                break;
            }
        }
        return count == 0 && length > 0 ? -1 : count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() throws IOException {
        while (read() != -1) {
        }
    }
}
