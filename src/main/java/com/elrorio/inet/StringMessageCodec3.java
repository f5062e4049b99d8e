/*
 * Reads and writes a NamedRequest as its name string through ShortStringCodec in big-endian form,
 * using a character encoding name held in a decoded constant. Reading builds a new NamedRequest
 * from the text; writing takes the name from the message passed in, which must be a NamedRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec3 extends AbstractDataCodec {

    /**
     * Decoded once when the class loads and used by both read and write, so the two agree on the
     * encoding.
     */
    private static final String encoding = fromXorChars(toXorChars(""));

    public Message2 read(InputStream in) throws IOException {
        String name = ShortStringCodec.readBigEndianValue(encoding, in);
        return new NamedRequest(name);
    }

    public void write(Message2 message, OutputStream out) throws IOException {
        // Any other Message2 subtype makes the cast throw ClassCastException.
        ShortStringCodec.writeBigEndianValue(((NamedRequest) message).name, encoding, out);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // A one-character value is XORed with '6' first.
            chars[0] = (char)(chars[0] ^ '6');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
