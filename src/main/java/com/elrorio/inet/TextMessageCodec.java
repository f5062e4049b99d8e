/*
 * Serialises StringMessage2 through ShortStringCodec, passing the same class-level string to both
 * read and write. read wraps the value it reads in a new StringMessage2. write casts its argument,
 * so any other Message2 type fails with ClassCastException. The shared string is built once at
 * class load by toXorChars and fromXorChars.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextMessageCodec extends AbstractDataCodec {

    private static final String text = fromXorChars(toXorChars(""));

    public Message2 read(InputStream stream) throws IOException {

        // The second argument is the same value write passes, so both directions call
        // ShortStringCodec with identical settings.
        final String value = ShortStringCodec.readBigEndianValue(text, stream);

        return new StringMessage2(value);
    }

    public void write(Message2 message, OutputStream stream) throws IOException {

        final StringMessage2 msg = (StringMessage2)message;

        ShortStringCodec.writeBigEndianValue(msg.value, text, stream);
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input is changed here. Combined with 0x11 at index 0 in
        // fromXorChars, the net change is 0x6c ^ 0x11 = 0x7d.
        if (chars.length < 2) chars[0] ^= 0x6c;
        return chars;
    }

    /**
     * Each char is XORed with 0x11, 0x26, 0x71, 0x73 or 0x6c, picked by index modulo 5, so index 6
     * uses 0x26.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x11;
                    break;
                case 1:
                    chars[i] ^= 0x26;
                    break;
                case 2:
                    chars[i] ^= 0x71;
                    break;
                case 3:
                    chars[i] ^= 0x73;
                    break;
                default:
                    chars[i] ^= 0x6c;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
