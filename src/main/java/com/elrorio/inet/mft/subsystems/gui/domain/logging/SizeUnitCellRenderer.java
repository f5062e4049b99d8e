/*
 * Renders each list value as text with no icon. The text is the owning FilterEditPanel's resource
 * string for a key made of a fixed prefix plus the value's string form. The prefix is decoded
 * once, when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class SizeUnitCellRenderer extends DefaultListCellRenderer {

    /**
     * Prefix of every lookup key. For a value whose toString is "X", the key is this prefix
     * followed by "X". A null value adds the text "null" through string concatenation.
     */
    private static final String strings = decodeStrings(toXorChars(""));
    final FilterEditPanel outer;

    public SizeUnitCellRenderer(FilterEditPanel outer) {
        this.outer = outer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Clears any icon the default renderer set for Icon values, so only the resource text is
        // shown.
        c.setIcon(null);
        c.setText(outer.resources.getString(strings + value));
        return c;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x63);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle.
    private static String decodeStrings(char[] chars) {
        // Keys cycle through 31, 81, 88, 4 and 99 by position mod 5. For example, index 9 gives 4,
        // so key 99.
        int len = chars.length;
        char[] current = chars;
        for (int i = 0; len > i; ++i) {
            int xorKey;
            final int kdex = i % 5;
            switch (kdex) {
                case 0:
                    xorKey = 31;
                    break;
                case 1:
                    xorKey = 81;
                    break;
                case 2:
                    xorKey = 88;
                    break;
                case 3:
                    xorKey = 4;
                    break;
                default:
                    xorKey = 99;
                    break;
            }
            current[i] = (char) (current[i] ^ xorKey);
        }
        return new String(current).intern();
    }


}
