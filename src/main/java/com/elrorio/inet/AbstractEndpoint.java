/*
 * Base for endpoints that hold an integer type code and local and remote socket addresses, which
 * may be null. Subclasses decide how a handler of type H is applied in handle. toString joins
 * these values using separators from a static table filled when the class loads.
 */
package com.elrorio.inet;

import java.net.InetSocketAddress;

public abstract class AbstractEndpoint<H extends Tagged> {

    public final int type;
    public InetSocketAddress localAddress;
    public InetSocketAddress remoteAddress;
    public static int totalCount;

    public abstract void handle(H handler);

    protected AbstractEndpoint(int type) {
        this.type = type;
    }

    /**
     * Prints type, local address, then remote address, using table entries 2, 1 and 0 in that
     * order. An address that was never set prints as null.
     */
    public String toString() {
        return strings[2] + type +
                strings[1] + localAddress +
                strings[0] + remoteAddress +
                '}';
    }

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 87;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key that cycles over five values by index mod 5, so index 3
     * uses 69.
     */
    private static String fromXorChars(char[] chars) {
        int count = chars.length;
        for (int i=0; i<count; i++) {
            char c = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 69;
                    break;
                case 1:
                    xor = 27;
                    break;
                case 2:
                    xor = 36;
                    break;
                case 3:
                    xor = 69;
                    break;
                default:
                    xor = 87;
                    break;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
