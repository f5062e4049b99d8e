/*
 * Handles the four-byte big-endian unsigned integer. The static methods read it into a long, so
 * values up to 4294967295 stay positive, and they write the low 32 bits of a long. Instances wrap
 * one value and compare equal by value.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** SSH "uint32" data type (RFC 4251, section 5): four bytes, most significant first. */
public final class SshUint32 {

    private final long value;

    public SshUint32(long value) {
        // Masks to 32 bits; for example, -1 becomes 4294967295.
        this.value = value & 0xffffffffL;
    }

    public int intValue() {
        // Values above Integer.MAX_VALUE come back negative.
        return (int) value;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeValue(value, out);
    }

    public boolean equals(Object other) {
        return other instanceof SshUint32 && ((SshUint32) other).value == value;
    }

    public int hashCode() {
        return (int) value;
    }

    public static long readValue(InputStream in) throws IOException {
        long result = 0;
        for (int i = 0; i < 4; i++) {
            // Each step shifts in the next byte, most significant first; end of stream ends the
            // read with EOFException from SshByte.
            result = (result << 8) | SshByte.readValue(in);
        }
        return result;
    }

    public static long readLongFrom(InputStream in) throws IOException {
        return readValue(in);
    }

    public static int readIntFrom(InputStream in) throws IOException {
        // The cast means 0xFFFFFFFF reads as -1.
        return (int) readValue(in);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        // Only the low 32 bits of the long are written, and any higher bits are dropped.
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeValue(value, out);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        writeValue(value, out);
    }
}
