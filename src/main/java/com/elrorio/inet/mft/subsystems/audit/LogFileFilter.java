package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter accepting only files whose names end with a fixed suffix. Used for searching all the log files in dir.
 */
class LogFileFilter implements FilenameFilter {

    private static final String suffix = xorString(xorChars(""));

    LogFileFilter() {
    }

    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }

    // Reverses the character masking applied to string constants
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
