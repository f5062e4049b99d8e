/*
 * Shows modal error boxes over a parent component and then tells a KeyPairRefreshListener through
 * onDone. Texts come from a Resources bundle named by the first entry of a static key table. One
 * variant inserts a detail string into the message.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageDialogs {

    private static final String[] strings;
    private final Component parent;
    private final Resources resources;

    public MessageDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[0]);
    }

    /**
     * showMessageDialog blocks until the box is dismissed, so onDone runs only after the user
     * closes it.
     */
    public void showError(KeyPairRefreshListener listener) {
        JOptionPane.showMessageDialog(parent,
                resources.getString(strings[3]),
                resources.getString(strings[1]),
                JOptionPane.ERROR_MESSAGE);
        listener.onDone();
    }

    public void showErrorWithDetail(KeyPairRefreshListener listener, String detail) {
        JOptionPane.showMessageDialog(parent,
                resources.getString(strings[2], detail),
                resources.getString(strings[1]),
                JOptionPane.ERROR_MESSAGE);
        listener.onDone();
    }

    static {
        strings = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
    }

    /**
     * Only arrays with fewer than two characters get their first character XORed with 103; longer
     * arrays come back unchanged.
     */
    private static char[] xorChars(String chars) {
        char[] chars1 = chars.toCharArray();
        if (chars1.length < 2) {
            chars1[0] = (char) ((int) chars1[0] ^ 103);
        }
        return chars1;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        int chars1Length = chars1.length;


        for (int i = 0; chars1Length > i; i++) {
            // The key repeats every five characters, so index 6 uses key value 88 (6 % 5 = 1).
            chars1[i] ^= new char[]{13, 88, 75, 105, 103}[i % 5];
        }
        return (new String(chars1)).intern();
    }
}
