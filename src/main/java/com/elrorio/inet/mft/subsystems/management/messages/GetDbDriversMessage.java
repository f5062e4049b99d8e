/*
 * Requests the list of database drivers as a management message with no payload. accept routes the
 * message and a connection to Handler.handle, and toString returns a fixed text decoded once at
 * class load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class GetDbDriversMessage implements Message<GetDbDriversMessage.Handler> {

    /**
     * Decoded once during class initialization and shared by all instances through toString.
     */
    static private final String text = decode(toCharBuffer(""));

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the GetDbDriversMessage overload of handle.
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return text;
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x02 here and 0x34 from decode at index 0.
            res[0] ^= ((char) 0x02);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 8 gives 8 % 5 = 3, so mask 0x4b.
            switch (i % 5) {
                case 0:
                    mask = 0x34;
                    break;
                case 1:
                    mask = 0x41;
                    break;
                case 2:
                    mask = 0x01;
                    break;
                case 3:
                    mask = 0x4b;
                    break;
                default:
                    mask = 0x02;
            }
            text[i] ^= mask;
        }
        // Returns the pooled String for equal results.
        return new String(text).intern();
    }

    /**
     * accept passes the message and the connection to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(GetDbDriversMessage message, ManagementConnection connection);
    }
}
