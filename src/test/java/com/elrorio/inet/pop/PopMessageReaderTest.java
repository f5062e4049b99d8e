/*
 * Reads POP3 message bodies through PopMessageReader on top of a raw server stream. It checks that
 * dot-stuffing is removed, that the stream ends at the lone-dot terminator, and that the server's
 * next reply stays unread in the underlying stream. Closing early must skip only the rest of the
 * current message.
 */
package com.elrorio.inet.pop;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PopMessageReaderTest {

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The three-byte buffer forces many short reads, so line breaks and the terminator are
        // split across read calls.
        byte[] buffer = new byte[3];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("US-ASCII");
    }

    @Test
    void removesDotStuffingAndStopsAtTheTerminator() throws IOException {
        // "..hidden" is a dot-stuffed line and loses one dot. "end." has no leading dot and stays
        // as it is. The lone dot line ends the message, so "+OK" must still be waiting in the
        // server stream.
        InputStream server = new ByteArrayInputStream(
                "Subject: x\r\n\r\n..hidden\r\nend.\r\n.\r\n+OK next answer\r\n".getBytes("US-ASCII"));
        PopMessageReader reader = new PopMessageReader(server);
        assertEquals("Subject: x\r\n\r\n.hidden\r\nend.\r\n", readAll(reader));
        assertEquals(-1, reader.read());
        assertEquals('+', server.read());
    }

    @Test
    void closeSkipsTheRestOfTheMessageOnly() throws IOException {
        InputStream server = new ByteArrayInputStream("line one\r\nline two\r\n.\r\nNEXT".getBytes("US-ASCII"));
        PopMessageReader reader = new PopMessageReader(server);
        assertEquals('l', reader.read());
        // Closing after one byte consumes the rest of the message through its terminator, so the
        // server stream is left at the data after it.
        reader.close();
        assertEquals("NEXT", readAll(server));
    }
}
