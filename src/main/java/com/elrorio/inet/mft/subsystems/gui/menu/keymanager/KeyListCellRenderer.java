/*
 * Renders list entries that must be KeyFormatWriter instances, showing a localised label instead
 * of the default rendering. The label is looked up in the owning CertificateSelectDialog's
 * resources under the decoded key prefix followed by the writer's name.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class KeyListCellRenderer extends DefaultListCellRenderer {

    final CertificateSelectDialog owner;
    /**
     * Decoded once at class load and used as a prefix for every resource lookup.
     */
    private static final String key = decodeString(toXorChars(""));

    public KeyListCellRenderer(CertificateSelectDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, 
            boolean isSelected, boolean cellHasFocus) {
        // The superclass sets up colours, font and focus state for the selection. Only the icon
        // and text are replaced afterwards.
        JLabel ret = (JLabel) super.getListCellRendererComponent(list, value, index, 
                isSelected, cellHasFocus);
        ret.setIcon(null);
        // The value is cast without a check, so the list model must hold only KeyFormatWriter
        // objects.
        ret.setText(owner.resources.getString(key + ((KeyFormatWriter) value).name));
        return ret;
    }

    
    /**
     * For a single-character input, that character is first XORed with 2; longer inputs are
     * returned unchanged for decodeString.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        // For example, index 8 gives 8 % 5 = 3, so it uses key 10.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0 -> 53;
                case 1 -> 97;
                case 2 -> 28;
                case 3 -> 10;
                default -> 2;
            });
        }
        return new String(chars).intern();
    }

}
