/*
 * Defines the reconnect menu entry by passing two labels, with the caller's key stroke and
 * handler, to MenuEntry; the two helpers below build those labels once, at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.reconnect;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class ReconnectAction extends MenuEntry {

    private static final String[] labels = new String[]{xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public ReconnectAction(KeyStroke key, MenuActionHandler handler) {
        // labels[1] goes to the first MenuEntry argument and labels[0] to the second, the reverse
        // of array order.
        super(labels[1], labels[0], key, handler);
    }

    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 92;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            // Masks cycle 70, 87, 107, 44, 92 by index modulo 5; the array changes in place.
            chars[i] ^= i % 5 == 0 ? 70 : i % 5 == 1 ? 87 : i % 5 == 2 ? 107 : i % 5 == 3 ? 44 : 92;
        }
        return new String(chars).intern();
    }
}
