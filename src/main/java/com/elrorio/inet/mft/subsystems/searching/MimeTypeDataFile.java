/*
 * Maps file names to MIME types through a table that is loaded from the data source on the first
 * lookup and kept afterwards. Because lookups are synchronized, the table is loaded once even when
 * callers run at the same time.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.io.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME types of file extensions, read from a file in the mime.types format:
 * one type per line followed by its extensions, '#' starting a comment.
 */
public class MimeTypeDataFile {

    private final DataSource source;
    /**
     * Null until the first successful load; never reloaded after that.
     */
    private Map<String, String> types;

    public MimeTypeDataFile(DataSource source) {
        this.source = source;
    }

    public synchronized String getMimeType(String fileName) throws IOException {
        // If load throws, types stays null and the next call tries again.
        if (types == null) {
            types = load();
        }
        // Uses the text after the last dot, lowercased; for example, "Report.PDF" looks up "pdf".
        // A name without a dot gives null.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : types.get(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    private Map<String, String> load() throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        InputStream in = source.getInputStream();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                int comment = line.indexOf('#');
                // Drops any comment, then splits on whitespace: the first word is the type and the
                // rest are its extensions. For example, "text/html html htm" maps both html and
                // htm to text/html, while blank or type-only lines add nothing.
                String[] words = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    // An extension listed on several lines keeps the type of the last one.
                    result.put(words[i].toLowerCase(Locale.ENGLISH), words[0]);
                }
            }
        } finally {
            in.close();
        }
        return result;
    }
}
