/*
 * List cell renderer that keeps the default renderer's look, including any icon. It shows text
 * looked up in the owning EmailSettingsPanel2's resources under keyPrefix followed by the cell
 * value.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class EmailListRenderer extends DefaultListCellRenderer {
    /**
     * Built once at class load. The key is this prefix plus the value's string form, so a null
     * value looks up the prefix followed by "null".
     */
    private static final String keyPrefix = xorToString(toXorChars(""));

    final EmailSettingsPanel2 panel;

    public EmailListRenderer(EmailSettingsPanel2 optionsPanel) {
        super();
        panel = optionsPanel;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The super call applies the colours, border and icon for the selection and focus state
        // before the text is replaced.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setText(panel.resources.getString(keyPrefix + value));

        return label;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 124;
        }
        return chars;
    }

    /**
     * The key cycles 34, 46, 41, 89 and 124 by position modulo 5. toXorChars first XORs
     * one-character input with 124.
     */
    private static String xorToString(char[] chars) {
        int key = 0;

        for (int i = 0, length = chars.length; i < length; i++) {
            key = 124;
            if (i % 5 == 0) {
                key = 34;
            } else if (i % 5 == 1) {
                key = 46;
            } else if (i % 5 == 2) {
                key = 41;
            } else if (i % 5 == 3) {
                key = 89;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

}
