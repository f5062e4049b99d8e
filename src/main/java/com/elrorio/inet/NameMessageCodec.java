/*
 * Reads and writes NamedStringRequest as one string through ShortStringCodec, passing the class's
 * tag constant to both calls so the two directions stay symmetric.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NameMessageCodec extends AbstractDataCodec {

    private static final String tag = decode(prepare(""));

    public Message2 read(InputStream is) throws IOException {
        String name = ShortStringCodec.readBigEndianValue(tag, is);
        return new NamedStringRequest(name);
    }

    public void write(Message2 msg, OutputStream os) throws IOException {
        // Any other Message2 subtype throws ClassCastException before anything is written.
        NamedStringRequest nameMessage = (NamedStringRequest) msg;
        ShortStringCodec.writeBigEndianValue(nameMessage.name, tag, os);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] prepare(String s) {
        // Gives back the input's chars unchanged unless the input is a single char, which is first
        // XORed with 0xa.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 10;
                    break;
            }
            // With keys 9, 29, 45, 27 and 10 by position, the char at index 12 uses 12 % 5 = 2,
            // which is key 45.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
