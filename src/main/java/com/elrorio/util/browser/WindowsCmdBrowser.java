/*
 * A CommonBrowser available only when a system property starts with a decoded prefix. The
 * constructor passes a literal space and strings[2] to CommonBrowser.
 */
package com.elrorio.util.browser;

public class WindowsCmdBrowser extends CommonBrowser {
    private static final String[] strings = {
            WindowsCmdBrowser.decodeString(WindowsCmdBrowser.prepareChars("")),
            WindowsCmdBrowser.decodeString(WindowsCmdBrowser.prepareChars("")),
            WindowsCmdBrowser.decodeString(WindowsCmdBrowser.prepareChars(""))
    };

    public WindowsCmdBrowser() {
        // The space literal goes first, and the decoded entry is the second argument.
        super(" ", strings[2]);
    }

    @Override
    public boolean isAvailable() {
        // super.isAvailable is not called; strings[1] names the property and strings[0] is the
        // prefix.
        return System.getProperty(strings[1]).startsWith(strings[0]);
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x4e equals decodeString's index-4 key of 78.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 25, 9, 48, 123, 78; for example, index 6 uses 6 % 5 = 1, which is key
        // 9.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 25;
                    break;
                }
                case 1: {
                    key = 9;
                    break;
                }
                case 2: {
                    key = 48;
                    break;
                }
                case 3: {
                    key = 123;
                    break;
                }
                default: {
                    key = 78;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
