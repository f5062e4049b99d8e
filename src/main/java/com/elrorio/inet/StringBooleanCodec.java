/*
 * Reads and writes a ListRequest as a big-endian short string for the path followed by a boolean
 * for the recursive flag. read and write must keep this field order, since the two fields follow
 * one another with nothing between them to tell them apart. The same tag is passed to
 * ShortStringCodec on both sides.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringBooleanCodec extends AbstractDataCodec {
    private static final String tag = fromXorChars(toXorChars(""));

    public Message2 read(InputStream stream)
            throws IOException {
        // This string is the one write stores from listRequest.path.
        String name = ShortStringCodec.readBigEndianValue(tag, stream);
        boolean recursive = BooleanCodec.readValue(stream);
        return new ListRequest(name, recursive);
    }

    public void write(Message2 request, OutputStream stream)
            throws IOException {
        // The message must be a ListRequest; any other type fails the cast.
        ListRequest listRequest = (ListRequest) request;
        ShortStringCodec.writeBigEndianValue(listRequest.path, tag, stream);
        BooleanCodec.writeValue(listRequest.recursive, stream);
    }

    private static char[] toXorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '\031';
        return chars;
    }

    private static String fromXorChars(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 68; break;
                case 1: mask = 89; break;
                case 2: mask = 99; break;
                case 3: mask = 12; break;
                default: mask = 25; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
