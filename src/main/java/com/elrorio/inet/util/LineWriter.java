package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes text lines that end with a given delimiter (chars written as ISO-8859-1 bytes).
 */
public class LineWriter {

    private final OutputStream out;
    private final String delimiter;

    public LineWriter(OutputStream out, String delimiter) {
        this.out = out;
        this.delimiter = delimiter;
    }

    public void write(String text) throws IOException {
        // Characters outside ISO-8859-1 become '?'. Nothing is flushed here; the caller flushes or
        // calls safeClose.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void writeLine(String line) throws IOException {
        write(line + delimiter);
    }

    /** Flushes and closes the stream, ignoring a failure. */
    public void safeClose() {
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            // closing only
        }
    }
}
