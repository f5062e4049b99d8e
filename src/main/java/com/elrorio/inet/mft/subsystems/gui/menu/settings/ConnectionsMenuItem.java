/*
 * Defines the connections settings menu entry; two labels are built once at class load and passed,
 * with the key stroke and handler, to MenuEntry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class ConnectionsMenuItem extends MenuEntry {

    // I18N

    private static final String[] labels = new String[]{xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public ConnectionsMenuItem(KeyStroke key, MenuActionHandler actionHandler) {
        // labels[1] is passed first and labels[0] second, the reverse of array order.
        super(labels[1], labels[0], key, actionHandler);
    }

    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 123;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            // Masks cycle 16, 103, 81, 106, 123 by index modulo 5; the array changes in place and
            // the result is interned.
            chars[i] ^= i % 5 == 0 ? 16 : i % 5 == 1 ? 103 : i % 5 == 2 ? 81 : i % 5 == 3 ? 106 : 123;
        }
        return new String(chars).intern();
    }
}
