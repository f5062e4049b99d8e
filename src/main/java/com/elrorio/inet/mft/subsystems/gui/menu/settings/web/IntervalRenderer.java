/*
 * Renders list entries as localized text: each value is appended to a fixed key prefix, and the
 * combined key is looked up in the owning panel's resources. The prefix is decoded once when the
 * class loads. The label produced by the standard renderer is reused with its icon cleared.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class IntervalRenderer extends DefaultListCellRenderer
{
    /**
     * Source of the resources used for every cell's text; set once at construction.
     */
    final WebSettingsPanel2 owner;
    private static final String keyPrefix;

    static {
        keyPrefix = decodeString(encodeChars(""));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The label keeps the colors and borders the superclass set for selection and focus; only
        // the icon and text are replaced. For a value of 15 the looked-up key is the prefix
        // followed by 15.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        label.setText(owner.resources.getString(keyPrefix + value));
        return label;
    }

    private IntervalRenderer(WebSettingsPanel2 owner0)
    {
        super();
        owner = owner0;
    }

    IntervalRenderer(WebSettingsPanel2 owner0, ToggleEnableListener ignored)
    {
        this(owner0);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 45;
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
            chars[0] ^= 45;
        }
        return chars;
    }
}
