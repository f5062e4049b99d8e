/*
 * Wraps a byte array as a Message2, rejecting null and storing the array as passed, not copied.
 * toString always returns one label, built once at class load: toChars XORs the first char of a
 * one-character input with 0x63, then decode XORs every char with one of five constants picked by
 * index modulo 5. For a one-character input the net change is 0x63 ^ 0x5f = 0x3c.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

public class BytesMessage extends Message2 {

    public final byte[] bytes;

    private static final String text = decode(toChars(""));

    public BytesMessage(byte[] bytes) {
        Parameters.assertNotNull(bytes);

        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return text;
    }

    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x63;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x5f;
                    break;
                case 1:
                    chars[i] ^= 0x02;
                    break;
                case 2:
                    chars[i] ^= 0x71;
                    break;
                case 3:
                    chars[i] ^= 0x27;
                    break;
                default:
                    chars[i] ^= 0x63;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
