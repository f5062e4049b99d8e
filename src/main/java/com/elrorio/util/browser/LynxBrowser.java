/*
 * A CommonBrowser configured with two decoded strings. It counts as available only when the
 * inherited check passes and an external command, also taken from the strings table, runs and
 * exits with status 0.
 */
package com.elrorio.util.browser;

public class LynxBrowser extends CommonBrowser {
    /**
     * Static initializers run before any instance exists, so these entries are ready when the
     * constructor passes them to super.
     */
    private static final String[] strings = {
            LynxBrowser.decodeString(LynxBrowser.prepareChars("")),
            LynxBrowser.decodeString(LynxBrowser.prepareChars("")),
            LynxBrowser.decodeString(LynxBrowser.prepareChars(""))
    };

    public LynxBrowser() {
        super(strings[2], strings[1]);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Short-circuit evaluation skips launching the process when the inherited check fails;
            // waitFor blocks until the command exits.
            return super.isAvailable() && Runtime.getRuntime().exec(strings[0]).waitFor() == 0;
        }
        catch (Exception e) {
            // An IOException from exec or an InterruptedException from waitFor makes the browser
            // count as unavailable.
            return false;
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] prepareChars(String string) {
        // 0x65 matches decodeString's index-4 key of 101.
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Undoes the position-dependent XOR applied to the stored strings.
    private static String decodeString(char[] chars) {
        int key;
        int index = 0;
        // The key cycle is 82, 68, 2, 45, 101; for example, index 9 uses 9 % 5 = 4, which is key
        // 101.
        while (index < chars.length) {
            switch (index % 5) {
                case 0: {
                    key = 82;
                    break;
                }
                case 1: {
                    key = 68;
                    break;
                }
                case 2: {
                    key = 2;
                    break;
                }
                case 3: {
                    key = 45;
                    break;
                }
                default: {
                    key = 101;
                }
            }
            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }
        return new String(chars).intern();
    }
}
