/*
 * List cell renderer that replaces each item's text with a resource string from the owning
 * DataLossPreventionDialog. The lookup key is a fixed prefix followed by the item's string form.
 * The default renderer's colours, font and borders for selection and focus are kept; only the icon
 * is removed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class LabelCellRenderer extends DefaultListCellRenderer {

    final DataLossPreventionDialog dialog;

    public LabelCellRenderer(DataLossPreventionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The default renderer runs first so selection and focus styling are applied, then the
        // icon and text are overridden. A null value produces a key that ends in "null".
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        label.setText(dialog.resources.getString(prefix + value));
        return label;
    }

    /**
     * Key prefix, computed once at class load.
     */
    private static final String prefix = decodeString(decodeChars(""));

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String str) {
        char c[] = str.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 0x27);
        }
        return c;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(char c[]) {
        for (int i = 0; c.length > i; i++) {
            int k = c[i];
            switch (i % 5) {
                case 0:
                    k ^= 0x19;
                    break;
                case 1:
                    k ^= 0x4c;
                    break;
                case 2:
                    k ^= 7;
                    break;
                case 3:
                    k ^= 0x20;
                    break;
                default:
                    k ^= 0x27;
                    break;
            }
            c[i] = (char) k;
        }

        return (new String(c)).intern();
    }

}
