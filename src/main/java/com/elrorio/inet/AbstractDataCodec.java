/*
 * Base for codecs that turn Message2 values into bytes and back, leaving read and write to
 * subclasses. It builds a shared label string when the class loads and exposes a public static
 * enabled switch.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

public abstract class AbstractDataCodec implements DataCodec<Message2> {

    protected static final String label = fromXorChars(toXorChars(""));
    public static boolean enabled;

    /**
     * Inputs shorter than two characters get their first character XORed with 14. Longer inputs
     * come back as their char array unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 14;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index mod 5, so index 7 uses key 36. The
     * result is interned.
     */
    private static String fromXorChars(char[] chars) {
        int count = chars.length;
        for (int i=0; i<count; i++) {
            char c = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 68;
                    break;
                case 1:
                    xor = 45;
                    break;
                case 2:
                    xor = 36;
                    break;
                case 3:
                    xor = 88;
                    break;
                default:
                    xor = 14;
                    break;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
