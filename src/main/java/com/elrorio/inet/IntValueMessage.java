/*
 * Message holding a single int. handle passes this message and the connection to the
 * CountMessageHandler's own handle method, so the handler picks the overload for this type.
 * toString renders a fixed prefix, then the value, then a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class IntValueMessage extends AbstractMessageHandler2<CountMessageHandler> {

    public final int value;
    /**
     * Computed once at class load by unmask, which XORs chars with five index-cycled constants and
     * interns the result.
     */
    private static final String PREFIX = unmask(toMaskedChars(""));

    public IntValueMessage(int value) {
        this.value = value;
    }

    @Override
    public void handle(CountMessageHandler messageHandler, AsyncMessageConnection<Message2> connection) {
        // Passing this lets overload resolution on the handler select the method written for
        // IntValueMessage.
        messageHandler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For a value of 42 this yields PREFIX followed by "42}".
        return PREFIX + value + '}';
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x11);
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x71);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x24);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x7a);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x67);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x11);
            }
        }
        return new String(chars).intern();
    }
}
