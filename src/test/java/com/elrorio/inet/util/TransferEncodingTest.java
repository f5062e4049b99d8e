/*
 * Spot-checks and round-trips the quoted-printable and uuencode codecs, whose encode returns chars
 * and whose decode turns chars back into bytes. Test data comes from randomBytes, seeded with its
 * length so every run sees the same bytes.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransferEncodingTest {

    private static byte[] randomBytes(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }

    @Test
    void quotedPrintableEscapesWhatIsNotPrintable() {
        // Expects '=' and the Latin-1 byte for é to be hex-escaped. The space before CRLF and the
        // trailing tab are escaped because they end a line, and the CRLF itself is kept as a hard
        // break.
        char[] encoded = new QuotedPrintable().encode("a=b \u00e9 \r\nc\t".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("a=3Db =E9=20\r\nc=09", new String(encoded));
    }

    @Test
    void quotedPrintableBreaksLongLinesSoftly() {
        byte[] line = new byte[200];
        java.util.Arrays.fill(line, (byte) 'x');
        String encoded = new String(new QuotedPrintable().encode(line));
        for (String part : encoded.split("\r\n")) {
            assertTrue(part.length() <= 76, part);
        }
        // Decoding must drop the soft breaks again to give back all 200 bytes.
        assertArrayEquals(line, new QuotedPrintable().decode(encoded.toCharArray()));
    }

    @Test
    void quotedPrintableRoundTripsBinary() {
        byte[] data = randomBytes(1000);
        assertArrayEquals(data, new QuotedPrintable().decode(new QuotedPrintable().encode(data)));
    }

    @Test
    void uuencodeRoundTripsEveryLengthThroughLineBreaks() {
        for (int length = 0; length < 100; length++) {
            byte[] data = randomBytes(length);
            String encoded = new String(new Uuencode().encode(data));
            StringBuilder wrapped = new StringBuilder();
            for (int i = 0; i < encoded.length(); i++) {
                // Inserts a newline every 64 characters, so decode has to skip line breaks.
                // Lengths 0 to 99 cover the empty input and every remainder of the length modulo
                // 3.
                if (i % 64 == 0 && i > 0) {
                    wrapped.append('\n');
                }
                wrapped.append(encoded.charAt(i));
            }
            assertArrayEquals(data, new Uuencode().decode(wrapped.toString().toCharArray()), "length " + length);
        }
    }
}
