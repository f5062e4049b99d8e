/*
 * A CommonBrowser available only when a system property starts with a decoded prefix. The
 * constructor passes a literal space and strings[2] to CommonBrowser.
 */
package com.elrorio.util.browser;

public class WindowsDllBrowser extends CommonBrowser {
    private static final String[] strings = {
        WindowsDllBrowser.decodeString(WindowsDllBrowser.prepareChars("")),
        WindowsDllBrowser.decodeString(WindowsDllBrowser.prepareChars("")),
        WindowsDllBrowser.decodeString(WindowsDllBrowser.prepareChars(""))
    };

    public WindowsDllBrowser() {
        // The space literal goes first, and the decoded entry is the second argument.
        super(" ", strings[2]);
    }

    @Override
    public boolean isAvailable() {
        // super.isAvailable is not called; here strings[0] names the property and strings[1] is
        // the prefix, the reverse of WindowsCmdBrowser's indices.
        return System.getProperty(strings[0]).startsWith(strings[1]);
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x45 equals decodeString's index-4 key of 69.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 102, 27, 50, 1, 69; for example, index 8 uses 8 % 5 = 3, which is key
        // 1.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 102;
                    break;
                }
                case 1: {
                    key = 27;
                    break;
                }
                case 2: {
                    key = 50;
                    break;
                }
                case 3: {
                    key = 1;
                    break;
                }
                default: {
                    key = 69;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
