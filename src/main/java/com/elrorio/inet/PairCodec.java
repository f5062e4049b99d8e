/*
 * Converts a NameValueMessage to and from a stream as two short strings, the name then the value,
 * both big-endian. read and write use the same field order and pass the same label to
 * ShortStringCodec, so the two directions mirror each other. The label is built once, when the
 * class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PairCodec extends AbstractDataCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        // Order must match write: the name first, then the value.
        String name = ShortStringCodec.readBigEndianValue(label, input);
        String value = ShortStringCodec.readBigEndianValue(label, input);
        return new NameValueMessage(name, value);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        // The cast throws ClassCastException for any other Message2 type, so this codec must only
        // be given NameValueMessage instances.
        NameValueMessage variableReadYetAgain = (NameValueMessage)message;
        ShortStringCodec.writeBigEndianValue(variableReadYetAgain.name, label, output);
        ShortStringCodec.writeBigEndianValue(variableReadYetAgain.value, label, output);
    }

    /**
     * Shared by all four ShortStringCodec calls. Changing it affects reading and writing alike.
     */
    private static final String label = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
