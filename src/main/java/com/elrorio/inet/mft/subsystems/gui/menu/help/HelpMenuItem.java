/*
 * Builds a menu entry from two strings decoded once at class load and passes them, with the
 * shortcut and handler, to MenuEntry. The two private helpers run in turn for each slot: the
 * length check, then a five-value repeating XOR key.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.help;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class HelpMenuItem extends MenuEntry {
    public static int guard;

    private static final String[] strings = new String[2];
    static {
        strings[0] = xorToString(xorToChars(""));
        strings[1] = xorToString(xorToChars(""));
    }

    public HelpMenuItem(KeyStroke shortcut, MenuActionHandler menuActionHandler) {
        // Slot 1 is passed first and slot 0 second, the opposite order from ExitMenuItem.
        super(strings[1], strings[0], shortcut, menuActionHandler);
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 95 here and again with 63 in the pass below,
            // because index 0 picks case 0; the net mask is 95 ^ 63 = 96.
            chars[0] = (char)(chars[0] ^ (char)95);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String xorToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Index 6 gives 6 % 5 = 1, so it uses key 24.
            chars[i] = (char) (chars[i] ^ (char)
                    switch (i % 5) {
                        case 0 -> 63;
                        case 1 -> 24;
                        case 2 -> 122;
                        case 3 -> 81;
                        default -> 95;
                    });
        }
        return (new String(chars)).intern();
    }

}
