/*
 * Reads and writes StringValueMessage as one string through ShortStringCodec, using the class's
 * prefix constant in both directions.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessageCodec extends AbstractDataCodec {

    private static final String prefix = decode(prepare(""));

    public Message2 read(InputStream is) throws IOException {
        String value = ShortStringCodec.readBigEndianValue(prefix, is);
        return new StringValueMessage(value);
    }

    public void write(Message2 m, OutputStream os) throws IOException {
        // An argument that is not a StringValueMessage fails this cast with ClassCastException.
        StringValueMessage path = (StringValueMessage) m;
        ShortStringCodec.writeBigEndianValue(path.value, prefix, os);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        // Copies the input to a char array; only a one-char input is altered, by XOR with 0x1f.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Keys 41, 33, 44, 64 and 31 repeat every five chars, so index 5 is back to 41.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so repeated identical results share one instance.
        return new String(chars).intern();
    }
}
