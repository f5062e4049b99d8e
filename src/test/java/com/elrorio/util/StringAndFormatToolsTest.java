/*
 * Pins the exact output of the string, hex, Base64, byte-order, size and header-tokenizing helpers
 * with small hand-checked inputs. It also checks the default chaining of TaggedProperties.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.ResourceBundle;
import org.junit.jupiter.api.Test;

class StringAndFormatToolsTest {

    @Test
    void splitQuotedIgnoresDelimitersInsideQuotes() {
        // Quotes are removed and the comma inside them is kept. With true the empty field between
        // two commas is kept, while with false the double space yields no empty token.
        assertArrayEquals(new String[]{"joe", "Joe, Jr.", "", "x"},
                StringTools.splitQuoted("joe,\"Joe, Jr.\",,x", ",", '"', '"', true));
        assertArrayEquals(new String[]{"GET", "a b"}, StringTools.splitQuoted("GET  \"a b\"", " ", '"', '"', false));
    }

    @Test
    void combineStripAndCharsets() {
        assertEquals("10.0.0.1", StringTools.combine(".", new String[]{"10", "0", "0", "1"}));
        assertEquals("dir/sub", StringTools.strip("/dir/sub/", "/", "/"));
        assertEquals("é", StringTools.decode(StringTools.encode("é", "UTF-8"), "UTF-8"));
        assertFalse(StringTools.isValidString(""));
    }

    @Test
    void hexFormatRoundTripsAndRejectsBadText() {
        byte[] data = {0, 15, (byte) 0xab, (byte) 0xff};
        assertEquals("000fabff", HexFormat.formatData(data));
        // Offset 1 and length 2 take the bytes 15 and 171, joined by the separator.
        assertEquals("0f:ab", new HexFormat(":").format(data, 1, 2));
        assertArrayEquals(data, new HexFormat("").parse("000FABFF"));
        assertThrows(IllegalArgumentException.class, () -> new HexFormat("").parse("0g"));
        // Rejects a non-hex digit and an odd count of digits, which cannot form whole bytes.
        assertThrows(IllegalArgumentException.class, () -> new HexFormat("").parse("abc"));
    }

    @Test
    void base64ParsesWrappedLines() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        String text = Base64Format.formatData(data);
        assertFalse(text.contains("\n"));
        // parseData must skip the line break inserted after 64 characters. The slice formatted
        // from offset 1 with length 2 equals formatting those two bytes alone.
        assertArrayEquals(data, Base64Format.parseData(text.substring(0, 64) + "\r\n" + text.substring(64)));
        assertEquals(Base64Format.formatData(new byte[]{2, 3}), Base64Format.formatData(new byte[]{1, 2, 3}, 1, 2));
    }

    @Test
    void bigEndianBitsStoreMostSignificantByteFirst() {
        BigEndianBits bits = new BigEndianBits();
        byte[] bytes = bits.putInt(0x01020304, new byte[6], 1);
        // putInt writes into the given array from offset 1 and returns that array, leaving both
        // ends zero. The negative values check that the sign survives the round trip.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 0}, bytes);
        assertEquals(-2L, bits.getLong(bits.putLong(-2L, new byte[8], 0), 0));
        assertEquals((short) -300, bits.getShort(bits.putShort((short) -300, new byte[2], 0), 0));
    }

    @Test
    void byteFormatPicksLargestUnit() {
        assertEquals("512 B", ByteFormat.format(512));
        // 1536 is 1.5 times 1024, so the units step by 1024.
        assertEquals("1.5 KB", ByteFormat.format(1536L));
        assertEquals("MB", ByteFormat.measurement(3 * 1024 * 1024).unit);
    }

    @Test
    void headerLinesSplitWithoutTrailingEmptyToken() throws UnsupportedEncodingException {
        ByteBuffer headers = new ByteBuffer().append("A: 1\r\n\r\nB: 2\r\n", "ASCII");
        ByteBufferTokenizer lines = new ByteBufferTokenizer(headers, new byte[]{13, 10}, true);
        assertEquals("A: 1", lines.nextToken().toString());
        assertEquals("", lines.nextToken().toString());
        assertEquals("B: 2", lines.nextToken().toString());
        assertFalse(lines.hasMoreElements());
        // Tokenizing does not consume the buffer: a second tokenizer starts again at "A: 1", whose
        // space is at index 2. Offset 6, just past the first six-byte line, is the blank line's CR
        // LF followed by B.
        assertEquals(2, new ByteBufferTokenizer(headers, new byte[]{13, 10}).nextToken().indexOf((byte) ' '));
        assertTrue(headers.getBuffer(6).startsWith("\r\nB", "ASCII"));
    }

    @Test
    void taggedPropertiesCopyDefaultsAndReadAsBundle() {
        Properties base = new Properties();
        base.setProperty("title", "Files");
        TaggedProperties german = new TaggedProperties("de", "German", new Properties(base));
        // get already returns the value held in the Properties passed as defaults.
        assertEquals("Files", german.get("title"));
        TaggedProperties empty = new TaggedProperties();
        empty.setDefaults(german);
        ResourceBundle bundle = empty.asResourceBundle();
        assertEquals("Files", bundle.getString("title"));
        // The tagged set orders after the untagged one.
        assertTrue(new TaggedProperties.TagComparator().compare(german, empty) > 0);
    }
}
