/*
 * Renders list entries as plain text with no icon. Each value is replaced with the text found in
 * the owning EmailSettingsPanel's resources under keyPrefix plus the value. The private
 * constructor is reached only through the package-private one taking an
 * EmailSettingsPanelAccessTag, and that tag is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class EmailIconlessListRenderer extends DefaultListCellRenderer {

    /**
     * Computed once at class load. The lookup key is this prefix concatenated with the value, so a
     * null value looks up the prefix followed by "null".
     */
    private static final String keyPrefix = xorToString(toXorChars(""));

    final EmailSettingsPanel panel;

    private EmailIconlessListRenderer(EmailSettingsPanel optionsPanel) {
        super();
        panel = optionsPanel;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Clears any icon the default renderer set, for example when the value is itself an Icon.
        label.setIcon(null);
        label.setText(panel.resources.getString(keyPrefix + value));

        return label;
    }

    EmailIconlessListRenderer(EmailSettingsPanel optionsPanel, EmailSettingsPanelAccessTag tag) {
        this(optionsPanel);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 82;
        }
        return chars;
    }

    /**
     * Uses the same position-keyed XOR as the other classes here, with keys 64, 30, 70, 44 and 82
     * by position modulo 5. toXorChars first XORs one-character input with 82.
     */
    private static String xorToString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 82;
            if (i % 5 == 0) {
                key = 64;
            } else if (i % 5 == 1) {
                key = 30;
            } else if (i % 5 == 2) {
                key = 70;
            } else if (i % 5 == 3) {
                key = 44;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
