package com.elrorio.util.io;

import java.io.IOException;

/**
 * Source of text lines, read one at a time.
 */
public interface LineReader {

    /**
     * @return the next line, or <code>null</code> when no line is left
     */
    String read() throws IOException;

    /**
     * Declares no IOException, so callers need no try around it.
     */
    void close();
}
