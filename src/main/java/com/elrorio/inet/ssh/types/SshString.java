/*
 * Reads and writes SSH strings, either as raw bytes or as text in a named encoding, using
 * SshUint32 for the length prefix.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** SSH "string" data type (RFC 4251, section 5): uint32 length followed by the bytes. */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readValue(in);
        // A length above Integer.MAX_VALUE cannot fit an array and fails with the length as the
        // message.
        if (length > Integer.MAX_VALUE) {
            throw new IOException(String.valueOf(length));
        }
        // The buffer starts at no more than 8192 bytes and doubles only as data arrives, so a
        // large announced length is not allocated before the bytes exist; for example, length
        // 20000 grows 8192, then 16384, then 20000.
        byte[] bytes = new byte[(int) Math.min(length, 8192)];
        int offset = 0;
        while (offset < length) {
            if (offset == bytes.length) {
                bytes = Arrays.copyOf(bytes, (int) Math.min(length, 2L * bytes.length));
            }
            // read may return fewer bytes than asked for, hence the loop; end of stream in the
            // middle of a string throws EOFException.
            int count = in.read(bytes, offset, bytes.length - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
        return bytes;
    }

    public static String readValue(InputStream in, String encoding) throws IOException {
        return new String(readValue(in), encoding);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeValue(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String encoding, OutputStream out) throws IOException {
        writeValue(value.getBytes(encoding), out);
    }
}
