/*
 * A CommonBrowser restricted to platforms whose system property starts with a decoded prefix. The
 * constructor passes two other decoded entries on to CommonBrowser.
 */
package com.elrorio.util.browser;

public class MacOpenBrowser
extends CommonBrowser {
    private static final String[] strings = new String[]{
            MacOpenBrowser.decodeString(MacOpenBrowser.prepareChars("")),
            MacOpenBrowser.decodeString(MacOpenBrowser.prepareChars("")),
            MacOpenBrowser.decodeString(MacOpenBrowser.prepareChars("")),
            MacOpenBrowser.decodeString(MacOpenBrowser.prepareChars(""))
    };

    public MacOpenBrowser() {
        super(strings[2], strings[3]);
    }

    @Override
    public boolean isAvailable() {
        // The property check runs first, so the inherited check is reached only on matching
        // platforms.
        return System.getProperty(strings[0]).startsWith(strings[1]) && super.isAvailable();
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x12 equals decodeString's index-4 key of 18.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 123, 19, 59, 13, 18; for example, index 5 returns to key 123.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 123;
                    break;
                }
                case 1: {
                    key = 19;
                    break;
                }
                case 2: {
                    key = 59;
                    break;
                }
                case 3: {
                    key = 13;
                    break;
                }
                default: {
                    key = 18;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
