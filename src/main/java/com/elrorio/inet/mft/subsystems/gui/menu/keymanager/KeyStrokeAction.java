/*
 * Menu entry bound to a given key stroke and handler. Its two leading MenuEntry arguments come
 * from a static string table that is built at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.KeyStroke;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

public class KeyStrokeAction extends MenuEntry {

    private static final String [] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public KeyStrokeAction(KeyStroke keyStroke, MenuActionHandler handler) {
        // The table's second entry goes first and its first entry goes second in the super call.
        super(strings[1], strings[0], keyStroke, handler);
    }

    /**
     * Inputs of two or more chars pass through unchanged; a one-char input has that char XORed
     * with 0x0e.
     */
    private static char[] encodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x0000000e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed in place with one of five constants chosen by index % 5, so index 7
        // uses the third; the result is interned.
        for (int index = 0, length = chars.length; index < length; ++index) {
            char c = chars[index];
            switch (index % 5) {
                case 0:
                    c ^= 125;
                    break;
                case 1:
                    c ^= 118;
                    break;
                case 2:
                    c ^= 69;
                    break;
                case 3:
                    c ^= 26;
                    break;
                default:
                    c ^= 14;
                    break;
            }
            chars[index] = c;
        }
        return new String(chars).intern();
    }
}
