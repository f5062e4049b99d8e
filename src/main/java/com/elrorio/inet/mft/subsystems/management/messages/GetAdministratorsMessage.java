/*
 * Requests the list of administrators as a management message with no payload. accept routes the
 * message and a connection to Handler.handle, and toString returns a fixed text decoded once at
 * class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetAdministratorsMessage implements Message<GetAdministratorsMessage.Handler> {

    /**
     * Decoded once during class initialization; every toString call returns this same interned
     * instance.
     */
    static private final String text = decode(toCharBuffer(""));

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the GetAdministratorsMessage overload of handle.
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return text;
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x74 here and then 0x5a from decode.
            res[0] ^= ((char) 0x74);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 6 gives 6 % 5 = 1, so mask 0x73.
            switch (i % 5) {
                case 0:
                    mask = 0x5a;
                    break;
                case 1:
                    mask = 0x73;
                    break;
                case 2:
                    mask = 0x17;
                    break;
                case 3:
                    mask = 0x13;
                    break;
                default:
                    mask = 0x74;
            }
            text[i] ^= mask;
        }
        // Interning lets equal texts share one object.
        return new String(text).intern();
    }

    /**
     * accept passes the message and its connection to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(GetAdministratorsMessage message, ManagementConnection connection);
    }
}
