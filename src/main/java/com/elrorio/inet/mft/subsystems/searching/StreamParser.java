package com.elrorio.inet.mft.subsystems.searching;

import java.io.InputStream;

/**
 * Reads the text out of a document of one kind.
 */
public interface StreamParser {

    /**
     * Reads the stream's text; the caller opens and closes the stream.
     */
    String readText(InputStream inputStream) throws DebugFlags;
}
