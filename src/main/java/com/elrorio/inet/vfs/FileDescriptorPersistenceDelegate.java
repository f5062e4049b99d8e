/*
 * Tells java.beans long-term persistence, such as XMLEncoder, to write an instance as a call to a
 * constructor that takes five property values, whose names come from the static string table.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class FileDescriptorPersistenceDelegate extends DefaultPersistenceDelegate {

    public FileDescriptorPersistenceDelegate() {
        // The order here must match the constructor's parameters: entries 4, 1, 2, 0 and 3 supply
        // the first through fifth arguments.
        super(new String[] {
                encodedStrings[4],
                encodedStrings[1],
                encodedStrings[2],
                encodedStrings[0],
                encodedStrings[3]
        });
    }

    // EncStrings

    private static final String[] encodedStrings = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 120;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 58; break;
                case 1: chars[i] ^= 7; break;
                case 2: chars[i] ^= 10; break;
                case 3: chars[i] ^= 69; break;
                default: chars[i] ^= 120;
            }
        }
        return new String(chars).intern();
    }

}
