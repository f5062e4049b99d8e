/*
 * Reads CRLF-delimited text with LineReader and writes it again with an LF-only LineWriter. It
 * checks line splitting, the hasDelimiter flag and the converted output.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LineReaderTest {

    @Test
    void convertsLineDelimiters() throws Exception {
        // This reader treats only the full "\r\n" as a line end. The lone "\n" inside "two\nthree"
        // therefore stays in the text, and hasDelimiter reports that the last line ended without
        // one.
        LineReader reader = new LineReader(new ByteArrayInputStream("one\r\ntwo\nthree".getBytes(StandardCharsets.ISO_8859_1)), "\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeLine adds the writer's own "\n", while write passes text through unchanged. A line
        // that had no delimiter therefore gains none in the output.
        LineWriter writer = new LineWriter(out, "\n");

        assertEquals("one", reader.readLine());
        assertTrue(reader.hasDelimiter());
        writer.writeLine("one");
        assertEquals("two\nthree", reader.readLine());
        assertFalse(reader.hasDelimiter());
        writer.write("two\nthree");
        assertNull(reader.readLine());
        writer.safeClose();

        assertEquals("one\ntwo\nthree", out.toString("ISO-8859-1"));
    }
}
