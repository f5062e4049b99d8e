/*
 * Renders list entries as localized text. Each value becomes a bundle key by prefixing it, and the
 * text is looked up in the owning ElementSelectionDialog's resources. The default renderer still
 * supplies the selection colours and focus border, while any icon is cleared.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ResourceCellRenderer extends DefaultListCellRenderer {

    final ElementSelectionDialog dialog;

    /**
     * One key prefix shared by every lookup, computed once at class load.
     */
    private static final String prefix = decode(prepare(""));

    public ResourceCellRenderer(ElementSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call applies the selection and focus styling. Reusing its label keeps
        // that styling, and only the icon and text are replaced.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        // The key is the prefix plus value.toString(); for example, a value ALPHA gives the prefix
        // followed by ALPHA. By string concatenation rules, a null value gives the prefix followed
        // by "null".
        label.setText(dialog.resources.getString(prefix + value));
        return label;
    }

    // Prepares an obfuscated string for decoding.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
