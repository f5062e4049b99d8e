/*
 * Renders list entries as plain text labels whose text is a resource string looked up by a key
 * made from a fixed prefix and the entry's name. The prefix is computed once at class load by the
 * two private helpers, and the owning dialog's resources supply the text for each cell.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class KeyAliasCellRenderer extends DefaultListCellRenderer {

    final PublicKeyDialog dialog;
    /**
     * Built in two passes: toCharArrayXor adjusts a one-character input, then xorToString applies
     * the cyclic key and interns the result.
     */
    private static final String aliasPrefix = xorToString(toCharArrayXor(""));

    public KeyAliasCellRenderer( PublicKeyDialog publicKeyDialog ) {
        this.dialog = publicKeyDialog;
    }

    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Leaves the label without an icon, so each cell shows text only.
        component.setIcon(null);
        // Every list value must be a KeyFormatWriter; a value of any other type makes this cast
        // throw ClassCastException.
        component.setText(dialog.resources.getString(aliasPrefix + ((KeyFormatWriter) value).name));

        return component;
    }

    // First step of decoding an encoded string constant.
    private static char[] toCharArrayXor( String string ) {
        char[] chars = string.toCharArray();
        // Only a single-character input gets the extra XOR with 126 on its first char; inputs of
        // two or more chars pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 126);
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString( char[] chars ) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by position modulo 5, so index 7 uses the case-2 key 19 and index
            // 5 restarts the cycle with 75.
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
