/*
 * Holds a list of FileEntry2 items as a Message2. The list is checked for null and stored as
 * given. toString prints a fixed prefix, the list's own string form and a closing brace. The
 * prefix is built once at class load by toChars and decode, which XOR the literal's characters in
 * place.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

import java.util.List;

public class MessageList extends Message2 {


    public final List<FileEntry2> messages;

    private static final String text = decode(toChars(""));

    public MessageList(List<FileEntry2> messages) {
        Parameters.assertNotNull(messages);

        this.messages = messages;
    }


    @Override
    public String toString() {

        return text + messages + '}';
    }

    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x0e;
        return chars;
    }

    /**
     * Each char is XORed with a constant picked by index modulo 5, so index 7 uses the third
     * constant, 0x66. A one-character input nets 0x0e ^ 0x30 = 0x3e.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x30;
                    break;
                case 1:
                    chars[i] ^= 0x74;
                    break;
                case 2:
                    chars[i] ^= 0x66;
                    break;
                case 3:
                    chars[i] ^= 0x32;
                    break;
                default:
                    chars[i] ^= 0x0e;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
