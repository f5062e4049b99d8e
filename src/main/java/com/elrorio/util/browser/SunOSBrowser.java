/*
 * A CommonBrowser whose availability depends only on a system property prefix. It passes a single
 * space and one decoded string to CommonBrowser.
 */
package com.elrorio.util.browser;

public class SunOSBrowser extends CommonBrowser {
    private static final String[] strings = {
        SunOSBrowser.decodeString(SunOSBrowser.prepareChars("")),
        SunOSBrowser.decodeString(SunOSBrowser.prepareChars("")),
        SunOSBrowser.decodeString(SunOSBrowser.prepareChars(""))
    };

    public SunOSBrowser() {
        // The first argument is a literal space rather than a decoded entry; strings[0] is the
        // second argument.
        super(" ", strings[0]);
    }

    @Override
    public boolean isAvailable() {
        // Overrides without calling super, so the property prefix is the only thing checked:
        // strings[2] names the property and strings[1] is the prefix.
        return System.getProperty(strings[2]).startsWith(strings[1]);
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x71 equals decodeString's index-4 key of 113.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 16, 119, 122, 2, 113; for example, index 7 uses 7 % 5 = 2, which is key
        // 122.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 16;
                    break;
                }
                case 1: {
                    key = 119;
                    break;
                }
                case 2: {
                    key = 122;
                    break;
                }
                case 3: {
                    key = 2;
                    break;
                }
                default: {
                    key = 113;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
