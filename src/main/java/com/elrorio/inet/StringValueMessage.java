/*
 * Immutable message holding one string, checked by Parameters.assertNotNull before it is stored.
 * handle gives the message and its connection to the AsyncMessageHandler's matching handle
 * overload. toString builds PREFIX, the value, a quote and a closing brace in a StringBuilder.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class StringValueMessage extends AbstractMessageHandler2<AsyncMessageHandler> {

    public final String value;
    /**
     * Built once at class load by unmask, which cycles five XOR constants by index and interns the
     * result.
     */
    private static final String PREFIX = unmask(toMaskedChars(""));

    public StringValueMessage(String value) {
        Parameters.assertNotNull(value);
        this.value = value;
    }

    @Override
    public void handle(AsyncMessageHandler messageHandler, AsyncMessageConnection<Message2> connection) {
        // Passing this lets the handler's overload for StringValueMessage be chosen at compile
        // time.
        messageHandler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For the value "abc" the result is PREFIX followed by abc'}.
        StringBuilder sb = new StringBuilder(PREFIX);
        sb.append(value);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }


    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x6d);
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x06);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x3f);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x0c);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x4a);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x6d);
            }
        }
        return new String(chars).intern();
    }
}
