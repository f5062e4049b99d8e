/*
 * Message handler holding a name, checked with Parameters.assertNotNull at construction. handle
 * passes the request itself and its connection on to a RequestListener. toString wraps the name
 * between a constant prefix, built once at class load, and a closing quote and brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;
import com.elrorio.util.net.AsyncMessageConnection;

public class NamedRequest extends AbstractMessageHandler2<RequestListener> {

    public final String name;

    public NamedRequest(String name) {
        Parameters.assertNotNull(name);
        this.name = name;
    }

    @Override
    public void handle(RequestListener listener, AsyncMessageConnection<Message2> c) {
        // Passes itself, so the listener receives the concrete NamedRequest along with the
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
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
