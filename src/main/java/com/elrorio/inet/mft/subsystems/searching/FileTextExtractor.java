/*
 * Picks a text parser for a file from the MIME type of its name's extension, then reads the file's
 * text with that parser. Parsers are registered per type. matches and extract share the same
 * lookup, so a file matches exactly when extract would use a parser.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Extracts the text of a file with the parser registered for the file's MIME type.
 */
public class FileTextExtractor implements ContentExtractor {

    private final MimeTypeDataFile mimeTypes;
    /**
     * Keyed by MIME type; registering a type a second time replaces its earlier parser.
     */
    private final Map<String, StreamParser> parsers = new HashMap<String, StreamParser>();

    public FileTextExtractor(MimeTypeDataFile mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    /**
     * Returns this so that registrations can be chained.
     */
    public FileTextExtractor registerExtractor(String mimeType, StreamParser parser) {
        parsers.put(mimeType, parser);
        return this;
    }

    public boolean matches(VirtualFile entry) {
        return parserOf(entry) != null;
    }

    public String extract(VirtualFile entry) throws Exception {
        StreamParser parser = parserOf(entry);
        if (parser == null) {
            // With no parser for the file, the result is empty text rather than an error.
            return "";
        }
        // The finally block closes the stream even when the parser throws.
        InputStream in = entry.openInputStream(0);
        try {
            return parser.readText(in);
        } finally {
            in.close();
        }
    }

    private StreamParser parserOf(VirtualFile entry) {
        try {
            String type = mimeTypes.getMimeType(entry.getName());
            return type == null ? null : parsers.get(type);
        } catch (Exception e) {
            return null;
        }
    }
}
