/*
 * Defines the refresh-domains menu entry; two labels are built once at class load and passed, with
 * the caller's key stroke and handler, to MenuEntry.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains;

import com.elrorio.inet.mft.subsystems.gui.MenuActionHandler;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;

import javax.swing.KeyStroke;

public class RefreshDomainsAction extends MenuEntry {

    private static final String[] labels = new String[]{xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public RefreshDomainsAction(KeyStroke key, MenuActionHandler handler) {
        // Unlike the reconnect entry, the labels go to MenuEntry in array order: index 0 first,
        // index 1 second.
        super(labels[0], labels[1], key, handler);
    }

    private static char[] xorToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 105;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            // Each char is XOR-ed in place with 78, 124, 62, 85 or 105 according to its index
            // modulo 5.
            chars[i] ^= i % 5 == 0 ? 78 : i % 5 == 1 ? 124 : i % 5 == 2 ? 62 : i % 5 == 3 ? 85 : 105;
        }
        return new String(chars).intern();
    }
}
