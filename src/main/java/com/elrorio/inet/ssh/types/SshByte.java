/*
 * Reads and writes single SSH bytes and turns end of stream into an EOFException, so callers never
 * see the -1 that InputStream.read uses.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH "byte" data type (RFC 4251, section 5). */
public final class SshByte {

    private SshByte() {
    }

    public static int readValue(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        // The result is unsigned, in the range 0 to 255.
        return b;
    }

    public static void writeValue(int value, OutputStream out) throws IOException {
        // Only the low eight bits are written; for example, 0x1FF writes 0xFF.
        out.write(value & 0xff);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        writeValue(value, out);
    }
}
