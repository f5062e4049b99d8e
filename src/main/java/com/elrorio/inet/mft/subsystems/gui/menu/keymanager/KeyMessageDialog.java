/*
 * Shows modal error messages from a Resources bundle, either a fixed message or one formatted with
 * a detail string, and calls refresh on the given Refreshable once the dialog is dismissed. In the
 * strings table, index 2 names the bundle, 0 is the title key, 3 the plain message key and 1 the
 * formatted message key.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class KeyMessageDialog {

    private final Component parent;
    private final Resources resources;

    public KeyMessageDialog(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    /**
     * showMessageDialog blocks until closed, so refresh runs only after the user dismisses the
     * error.
     */
    public void showMessage(Refreshable refreshable) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        refreshable.refresh();
    }

    /**
     * The detail, such as a rejected alias, is substituted into the message template.
     */
    public void showFormattedMessage(Refreshable refreshable, String detail) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[1], detail), resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        refreshable.refresh();
    }

    /**
     * Filled once at class load, before any constructor reads index 2.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
