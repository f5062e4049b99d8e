/*
 * Converts between BigInteger and the mpint wire form and uses SshString for the length prefix.
 * Zero is written as an empty string, and an empty string reads back as zero.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/** SSH "mpint" data type (RFC 4251, section 5): a string holding a two's complement number. */
public final class SshMpint {

    private SshMpint() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        return SshString.readValue(in);
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] bytes = readValue(in);
        // new BigInteger rejects an empty array, so the empty case maps to zero first; the bytes
        // are taken as signed, so a leading 0x80 byte gives a negative number.
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        writeBigIntegerTo(value.length == 0 ? BigInteger.ZERO : new BigInteger(value), out);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        // toByteArray gives the minimal two's complement form and adds a zero byte to positive
        // values whose top bit is set; for example, 128 is written as 00 80.
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
