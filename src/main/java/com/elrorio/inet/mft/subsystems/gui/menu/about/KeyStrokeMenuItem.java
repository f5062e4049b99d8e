/*
 * Defines a menu entry whose two display strings come from a static table, with the keystroke and
 * action handler passed straight to MenuEntry. The table is built once when the class loads by
 * running each literal through the two private char helpers.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class KeyStrokeMenuItem
extends MenuEntry {
    private static final String[] encodedStrings = new String[]{KeyStrokeMenuItem.xorToString(KeyStrokeMenuItem.xorToChars("")), KeyStrokeMenuItem.xorToString(KeyStrokeMenuItem.xorToChars(""))};

    public KeyStrokeMenuItem(KeyStroke keyStroke, MenuActionHandler menuActionHandler) {
        // The table entries go to the superclass in reverse order, entry 1 first and entry 0
        // second.
        super(encodedStrings[1], encodedStrings[0], keyStroke, menuActionHandler);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed constant; other arrays pass
     * through unchanged.
     */
    private static char[] xorToChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            char[] cArray2 = cArray;
            cArray2[0] = (char)(cArray2[0] ^ 0x16);
        }
        return cArray;
    }

    // Decodes an obfuscated string with a repeating five-value XOR key.
    private static String xorToString(char[] cArray) {
        char[] cArray2 = cArray;
        int n = cArray2.length;
        int n2 = 0;
        // The key slot cycles every five chars, index 5 reusing slot 0, and the array is
        // overwritten in place.
        while (n > n2) {
            char[] cArray3 = cArray2;
            int n3 = n2;
            cArray3[n3] = (char)(cArray3[n3] ^ (char)(switch (n2 % 5) {
                case 0 -> 6;
                case 1 -> 41;
                case 2 -> 27;
                case 3 -> 107;
                default -> 22;
            }));
            ++n2;
        }
        return new String(cArray2).intern();
    }
}
