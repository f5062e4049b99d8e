/*
 * Filename filter that accepts names starting with one fixed string and ending with another, both
 * taken from its message table. The directory argument is ignored.
 */
package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixSuffixFileFilter implements FilenameFilter {
    private static final String[] logMessages = {decode(toChars("")), decode(toChars(""))};

    public boolean accept(File directory, String name) {
        // Both tests must pass. They are checked separately, so prefix and suffix may overlap. For
        // example, prefix "ab" and suffix "bc" would accept "abc".
        return name.startsWith(logMessages[1]) && name.endsWith(logMessages[0]);
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 9;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
