/*
 * Reads and writes the eight-byte big-endian unsigned integer as two SshUint32 halves, high half
 * first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH "uint64" data type (RFC 4251, section 5): eight bytes, most significant first. */
public final class SshUint64 {

    private SshUint64() {
    }

    public static long readValue(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the high word is read before the low one;
        // values of 2^63 and up come back negative.
        return (SshUint32.readValue(in) << 32) | SshUint32.readValue(in);
    }

    public static long readLongFrom(InputStream in) throws IOException {
        return readValue(in);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        // >>> brings the high 32 bits down, and the second call writes the low 32 bits because
        // writeValue keeps only those.
        SshUint32.writeValue(value >>> 32, out);
        SshUint32.writeValue(value, out);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeValue(value, out);
    }
}
