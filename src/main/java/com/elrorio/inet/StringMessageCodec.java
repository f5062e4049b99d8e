/*
 * Codec for StringMessage whose body is one string handled by ShortStringCodec. Both directions
 * pass the class constant PREFIX to that codec together with the value. Reader and writer must
 * therefore use the same constant for the bytes to match.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec extends AbstractDataCodec {

    /**
     * Computed once at class load by fromXorChars, which XORs each char with one of five constants
     * chosen by index modulo five and then interns the string.
     */
    private static final String PREFIX = fromXorChars(toXorChars(""));

    public Message2 read(InputStream inputStream) throws IOException {
        String value = ShortStringCodec.readBigEndianValue(PREFIX, inputStream);
        return new StringMessage(value);
    }

    public void write(Message2 message, OutputStream outputStream) throws IOException {
        // write accepts only StringMessage; any other Message2 fails this cast with
        // ClassCastException.
        ShortStringCodec.writeBigEndianValue(((StringMessage) message).value, PREFIX, outputStream);
    }

    private static char[] toXorChars(String text) {
        char[] value = text.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 0x4b);
        }
        return value;
    }

    private static String fromXorChars(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    value[i] = (char) (value[i] ^ 0x1d);
                    break;
                case 1:
                    value[i] = (char) (value[i] ^ 0x79);
                    break;
                case 2:
                    value[i] = (char) (value[i] ^ 0x61);
                    break;
                case 3:
                    value[i] = (char) (value[i] ^ 0x68);
                    break;
                default:
                    value[i] = (char) (value[i] ^ 0x4b);
            }
        }
        return new String(value).intern();
    }
}
