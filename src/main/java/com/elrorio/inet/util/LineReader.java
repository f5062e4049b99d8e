package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines that end with a given delimiter (bytes read as ISO-8859-1, so that they pass unchanged).
 */
public class LineReader {

    private final InputStream in;
    private final String delimiter;
    private boolean delimited;

    public LineReader(InputStream in, String delimiter) {
        this.in = in;
        this.delimiter = delimiter;
    }

    /** The next line without its delimiter, or null at the end of the stream. */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        // Reset on every call, so hasDelimiter always describes the last line returned.
        delimited = false;
        int c;
        while ((c = in.read()) != -1) {
            line.append((char) c);
            // Compares only the tail: with "\r\n", input "ab\r\n" gives "ab". Reading byte by byte
            // consumes nothing past the delimiter.
            if (line.length() >= delimiter.length() && line.lastIndexOf(delimiter) == line.length() - delimiter.length()) {
                line.setLength(line.length() - delimiter.length());
                delimited = true;
                return line.toString();
            }
        }
        // Text after the last delimiter is still a line. An empty line between delimiters gives
        // "", not null.
        return line.length() == 0 ? null : line.toString();
    }

    /** Whether the last line read ended with the delimiter (the last line of a stream may not). */
    public boolean hasDelimiter() {
        return delimited;
    }

    /** Closes the stream, ignoring a failure. */
    public void safeClose() {
        try {
            in.close();
        } catch (IOException e) {
            // closing only
        }
    }
}
