package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a stream one byte at a time, so that the stream stands right after the line read.
 */
public class LineReader {

    private final InputStream in;

    public LineReader(InputStream in) {
        Assert.notNull(in);
        this.in = in;
    }

    /**
     * @return the next line without its end (LF or CR LF, read as ISO-8859-1), or null at the end of the stream
     * @throws IOException if the stream fails
     */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // One read per byte, without a buffer, so nothing after the LF is taken from the stream.
        // Each byte becomes the char of the same value, which is ISO-8859-1.
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        // A last line without LF is still returned; null only comes once no byte is left.
        if (c == -1 && line.length() == 0) {
            return null;
        }
        int end = line.length();
        // Only a CR directly before the line end is dropped; a CR anywhere else stays in the line.
        if (end > 0 && line.charAt(end - 1) == '\r') {
            line.setLength(end - 1);
        }
        return line.toString();
    }
}
