/*
 * Reads and writes a NameRequest as its name string, using ShortStringCodec in big-endian form
 * with a charset name computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec2 extends AbstractDataCodec {

    /**
     * Computed by the XOR helpers below and used by both read and write, so the two directions
     * always use the same charset.
     */
    private static final String charsetName = fromXorChars(toXorChars(""));

    public Message2 read(InputStream is) throws IOException {
        String value = ShortStringCodec.readBigEndianValue(charsetName, is);
        return new NameRequest(value);
    }

    /**
     * Any message other than a NameRequest fails here with ClassCastException.
     */
    public void write(Message2 data, OutputStream os) throws IOException {
        ShortStringCodec.writeBigEndianValue(((NameRequest) data).name, charsetName, os);
    }

    // Decoding helpers for the encoded string constants
    private static char[] toXorChars(String s) {
        // Returns the characters of s and XORs the first one with 0x28 only when the array is
        // shorter than two.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index mod 5 (25, 34, 12, 98, 40), so index
     * 3 uses 98, then interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
