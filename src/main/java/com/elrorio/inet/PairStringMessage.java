/*
 * Immutable message with two strings, each checked by Parameters.assertNotNull before it is
 * stored. handle passes the message and its connection to an AsyncRequestHandler's handleRequest.
 * toString assembles two fixed text parts around the first string and ends with a brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class PairStringMessage extends AbstractMessageHandler2<AsyncRequestHandler> {

    public final String first;
    public final String second;
    /**
     * Both parts are built once at class load by unmask, which cycles five XOR constants by index.
     */
    private static final String[] PARTS = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    public PairStringMessage(String first, String second) {
        Parameters.assertNotNull(first);
        this.first = first;
        Parameters.assertNotNull(second);
        this.second = second;
    }

    @Override
    public void handle(AsyncRequestHandler asyncRequestHandler, AsyncMessageConnection<Message2> connection) {
        asyncRequestHandler.handleRequest(this, connection);
    }

    @Override
    public String toString() {
        // For first = "a" the result is PARTS[0] + "a" + "'" + PARTS[1] + "}".
        return PARTS[0] + first + '\'' + PARTS[1] + '}';
    }


    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x7d);
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x05);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x5c);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x54);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x5b);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x7d);
            }
        }
        return new String(chars).intern();
    }
}
