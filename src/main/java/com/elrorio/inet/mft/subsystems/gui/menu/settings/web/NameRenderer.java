/*
 * Renders list entries by their own text, and shows a localized placeholder from the owning
 * panel's resources when an entry's text is empty. The placeholder key is decoded once when the
 * class loads, and the standard renderer's label is reused with its icon removed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class NameRenderer extends DefaultListCellRenderer
{
    final WebPropertiesPanel owner;
    private static final String defaultKey;

    static {
        defaultKey = decodeString(encodeChars(""));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        // The value itself is shown when its string form has at least one character; an empty name
        // falls back to the resource text, so the row shows the placeholder instead of nothing.
        if (value.toString().length() > 0) {
            label.setText(value.toString());
        }
        else {
            label.setText(owner.resources.getString(defaultKey));
        }
        return label;
    }

    private NameRenderer(WebPropertiesPanel owner0)
    {
        super();
        owner = owner0;
    }

    NameRenderer(WebPropertiesPanel owner0, AddActionListener ignored)
    {
        this(owner0);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        int length = chars.length;
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters: index 7 gives 7 % 5 = 2 and key 124.
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // single-character literals get an extra XOR on their first character
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }
}
