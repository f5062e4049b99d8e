package com.elrorio.inet.ssh.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reading helpers for SSH streams. */
public final class ReadUtil {

    private ReadUtil() {
    }

    /** Fills the buffer from the stream, failing at end of stream. */
    public static void read(byte[] buffer, InputStream in) throws IOException {
        // A read may return fewer bytes than asked, so this loops until the buffer is full. An
        // empty buffer returns at once.
        for (int offset = 0; offset < buffer.length; ) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
    }

    /**
     * Reads one line ended by LF (a CR before it is dropped), as ISO-8859-1 text; answers null at
     * end of stream before any character. Reads byte by byte so nothing after the line is consumed.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        // Only one CR right before the LF is dropped, and a CR elsewhere stays. "abc" at end of
        // stream without an LF comes back as is.
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
