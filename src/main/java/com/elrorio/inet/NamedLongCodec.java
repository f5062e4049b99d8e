/*
 * Converts a NameLongMessage to and from a stream as a short string name followed by a big-endian
 * long. read and write use the same field order and pass the same label to ShortStringCodec, which
 * keeps the two directions symmetric. The label is built once, when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedLongCodec extends AbstractDataCodec {

    @Override
    public Message2 read(InputStream is) throws IOException {
        // Field order must match write: the name first, then the long value.
        String name = ShortStringCodec.readBigEndianValue(label, is);
        long value = LongCodec.readBigEndianValue(is);
        return new NameLongMessage(name, value);
    }

    @Override
    public void write(Message2 message, OutputStream os) throws IOException {
        // The cast throws ClassCastException for any other Message2 type, so this codec must only
        // be given NameLongMessage instances.
        NameLongMessage typedName = (NameLongMessage)message;
        ShortStringCodec.writeBigEndianValue(typedName.name, label, os);
        LongCodec.writeBigEndianValue(typedName.value, os);
    }

    /**
     * Shared by every ShortStringCodec call in both directions. Changing it affects reading and
     * writing alike.
     */
    private static final String label = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 5;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
