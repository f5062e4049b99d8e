/*
 * Message handler holding a name, checked with Parameters.assertNotNull at construction. handle
 * passes the request itself and its connection on to a NameMessageHandler. toString wraps the name
 * between a constant prefix, built once at class load, and a closing quote and brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class NamedStringRequest extends AbstractMessageHandler2<NameMessageHandler> {

    public final String name;

    public NamedStringRequest(String name) {
        Parameters.assertNotNull(name);
        this.name = name;
    }

    @Override
    public void handle(NameMessageHandler listener, AsyncMessageConnection<Message2> c) {
        // Passes itself, so the handler receives the concrete NamedStringRequest along with the
        // connection it came on.
        listener.handle(this, c);
    }

    @Override
    public String toString() {
        // For name "abc" this yields the prefix followed by abc'}, with nothing escaped inside the
        // name.
        return prefix + name + '\'' + '}';
    }

    private static final String prefix = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
