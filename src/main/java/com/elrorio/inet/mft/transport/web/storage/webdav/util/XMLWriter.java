/*
 * Appends XML markup to an in-memory buffer, and on sendData() writes the whole buffer to the
 * writer given at construction and flushes it; without a writer, toString() is the only way to get
 * the text. Callers pair each OPENING with a CLOSING of the same name themselves.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/** Builds an XML text in a buffer, and hands it to a writer on sendData(). */
public class XMLWriter {

    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter() {
        this(null);
    }

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    /** Writes an opening, closing or empty tag; a namespace, when given, prefixes the name. */
    public void writeElement(String namespace, String name, int type) {
        String tag = namespace != null && namespace.length() != 0 ? namespace + ":" + name : name;
        // OPENING adds no line break, so text can follow on the same line; CLOSING ends with a
        // newline, and any other type value writes an empty tag.
        switch (type) {
            case OPENING:
                buffer.append('<').append(tag).append('>');
                break;
            case CLOSING:
                buffer.append("</").append(tag).append(">\n");
                break;
            default:
                buffer.append('<').append(tag).append("/>\n");
        }
    }

    public void writeText(String text) {
        // E.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                default: buffer.append(c);
            }
        }
    }

    public void writeData(String data) {
        // A ]]> inside the data would end the section early, so it is split across two sections.
        buffer.append("<![CDATA[").append(data.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
    }

    public void sendData() throws IOException {
        // The buffer is not cleared, so a second call sends the whole text again.
        if (writer != null) {
            writer.write(buffer.toString());
            writer.flush();
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
