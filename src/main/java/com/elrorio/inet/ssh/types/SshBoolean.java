/*
 * Reads and writes the SSH boolean as one byte; writeBooleanTo and writeValue produce the same
 * output.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH "boolean" data type (RFC 4251, section 5): one byte, zero is false. */
public final class SshBoolean {

    private SshBoolean() {
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        // Any non-zero byte reads as true, not only 1, and end of stream throws EOFException from
        // SshByte.
        return SshByte.readValue(in) != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        writeValue(value, out);
    }

    public static void writeValue(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }
}
