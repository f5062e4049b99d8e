/*
 * Reads and writes a HostMessage as three fields in fixed order: a host string through
 * ShortStringCodec, a big-endian long timeout, then a boolean secure flag. read and write must
 * keep this order because the stream carries no field tags. Both calls pass the same string,
 * decoded at class load, to ShortStringCodec alongside the host value.
 */
package com.elrorio.inet;

import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessageCodec extends AbstractDataCodec {
    private static final String encodedString = FlaggedMessageCodec.decodeXorString(
            FlaggedMessageCodec.toXorChars(""));

    /**
     * Returns a HostMessage under the declared type Message2, which is the type write casts back
     * to.
     */
    public Message2 read(InputStream is) throws IOException {
        String host = ShortStringCodec.readBigEndianValue(encodedString, is);
        long timeout = LongCodec.readBigEndianValue(is);
        boolean secure = BooleanCodec.readValue(is);
        return new HostMessage(host, timeout, secure);
    }

    public void write(Message2 message, OutputStream os) throws IOException {
        // The cast assumes a HostMessage; any other Message2 raises ClassCastException before
        // anything is written.
        HostMessage hm = (HostMessage) message;
        ShortStringCodec.writeBigEndianValue(hm.host, FlaggedMessageCodec.encodedString, os);
        LongCodec.writeBigEndianValue(hm.timeout, os);
        BooleanCodec.writeValue(hm.secure, os);

    }
    private static char[] toXorChars(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length < 2)
            bytes[0] ^= 34;
        return bytes;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeXorString(char[] bytes) {
        int length = bytes.length;

        char[] array = bytes;
        for (int i = 0; (length = length) > i; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 24; break;
                case 1: key = 3; break;
                case 2: key = 49; break;
                case 3: key = 26; break;
                default: key = 34; break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
