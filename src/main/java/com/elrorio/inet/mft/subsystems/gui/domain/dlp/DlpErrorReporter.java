/*
 * Shows modal error messages for an invalid rule name or an invalid expression, then closes the
 * dialog that caused them.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DlpErrorReporter {

    private final Component parent;
    private final Resources resources;

    public DlpErrorReporter(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[0]);
    }

    /**
     * showMessageDialog blocks until the user dismisses it, so onClose runs only afterwards.
     */
    public void reportInvalidName(CloseableDialog dialog) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[2]), JOptionPane.ERROR_MESSAGE);
        dialog.onClose();
    }

    public void reportInvalidExpression(CloseableDialog dialog) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[1]), resources.getString(strings[2]), JOptionPane.ERROR_MESSAGE);
        dialog.onClose();
    }

    private static final char key[] = {
        54, 115, 34, 4, 125
    };
    /**
     * Index 0 names the Resources bundle, 2 is the shared title key, and 3 and 1 are the name and
     * expression message keys.
     */
    private static final String strings[];

    static {
        String[] decoded = new String[4];
        int index = 0;
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        strings = decoded;
    }

    private static char[] toChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 0x7d;
        return chars;
    }

    /**
     * Each char is XORed in place with key at its position modulo 5, and the interned result goes
     * into strings.
     */
    private static String decode(char string[]) {
        int length = string.length;
        for(int k = 0; k < length; k++) {
            string[k] = (char)(string[k] ^ key[k % 5]);
        }

        return (new String(string)).intern();
    }

}
