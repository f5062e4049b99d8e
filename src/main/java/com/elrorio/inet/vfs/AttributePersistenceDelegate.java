/*
 * Tells java.beans long-term persistence, for example XMLEncoder, to write an instance as a call
 * to a constructor whose arguments are the values of two named properties, with the names taken
 * from the static string table.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

public final class AttributePersistenceDelegate extends DefaultPersistenceDelegate {

    public AttributePersistenceDelegate() {
        // The array order must match the constructor's parameter order, so table entry 1 supplies
        // the first argument and entry 0 the second.
        super(new String[] {
                encodedStrings[1],
                encodedStrings[0]
        });
    }

    // EncStrings

    private static final String[] encodedStrings = {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 119;
        }
        return chars;
    }

    private static String unscrambleString(char[] data) {
        char[] chars = data;
        for (int i = 0, n = data.length; i < n; i++) {
            switch (i % 5) {
                case 0: chars[i] ^= 52; break;
                case 1: chars[i] ^= 113; break;
                case 2: chars[i] ^= 52; break;
                case 3: chars[i] ^= 27; break;
                default: chars[i] ^= 119;
            }
        }
        return new String(chars).intern();
    }

}
