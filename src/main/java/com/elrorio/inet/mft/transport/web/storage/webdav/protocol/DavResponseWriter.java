/*
 * Writes a WebDAV XML response using template steps. write resets the servlet response, lets
 * subclasses add headers and fill an XMLWriter, then sends the body with the stored status, a
 * content type and a byte-length header. writeHeaders and writeXmlBody are empty hooks here, so a
 * plain instance sends only what an untouched XMLWriter produces.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

public class DavResponseWriter {

    private final int statusCode;

    private static final String[] strings;

    public DavResponseWriter(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public final void write(HttpServletResponse response) throws IOException {
        // reset clears earlier headers and buffered output, so it must run before writeHeaders or
        // the subclass headers would be wiped; the servlet API throws IllegalStateException if the
        // response is already committed.
        response.reset();
        writeHeaders(response);
        XMLWriter xml = new XMLWriter();
        String namespace = "";
        writeXmlBody(xml, namespace);
        String body = xml.toString();

        Writer writer = null;
        try {
            response.setStatus(statusCode);
            response.setContentType(strings[0]);
            // The length counts bytes in the response encoding, not characters: ten ASCII
            // characters plus one two-byte UTF-8 character give 12, not 11.
            int length = body.getBytes(response.getCharacterEncoding()).length;
            response.setHeader(strings[1], String.valueOf(length));
            writer = response.getWriter();
            writer.write(body);
            writer.flush();
        } finally {
            // The writer is closed in finally even when setting headers or writing fails; it is
            // still null if getWriter was never reached.
            IOTools.close(writer);
        }
    }

    protected void writeHeaders(HttpServletResponse response) {
    }

    protected void writeXmlBody(XMLWriter writer, String namespace) {
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x71;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x38;
                case 1 -> 0x6e;
                case 2 -> 0x5f;
                case 3 -> 0x0b;
                default -> 0x71;
            });
        }
        return new String(result).intern();
    }

    static {
        strings = new String[]{decode(encode("")), decode(encode(""))};
    }
}
