/*
 * Shows modal error boxes for the connection form's validation failures, all with one shared title
 * and the given owner. After each box, close is called on the DismissibleView passed in.
 * JOptionPane.showMessageDialog blocks until the user dismisses the box, so close runs only after
 * the message is acknowledged. The bundle name and all message keys come from the STRINGS table
 * built at class load.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConnectionErrorDialogs {

    private final Component owner;
    private final Resources resources;

    /**
     * Built once at class load. Entry 5 names the bundle, entry 1 is the shared title key and the
     * other entries are message keys.
     */
    private static final String[] STRINGS = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * The owner is not checked. A null owner makes JOptionPane fall back to its default frame.
     */
    public ConnectionErrorDialogs(Component owner) {
        this.owner = owner;
        resources = new Resources(STRINGS[5]);
    }

    public void showEmptyNameError(DismissibleView dismissible) {
        JOptionPane.showMessageDialog(
                owner,
                resources.getString(STRINGS[6]),
                resources.getString(STRINGS[1]),
                JOptionPane.ERROR_MESSAGE);

        // Runs only after the user closes the message box.
        dismissible.close();
    }

    /**
     * The offending name is passed as an argument to the message lookup.
     */
    public void showDuplicateNameError(DismissibleView dismissible, String name) {
        JOptionPane.showMessageDialog(
                owner,
                resources.getString(STRINGS[2], name),
                resources.getString(STRINGS[1]),
                JOptionPane.ERROR_MESSAGE);

        dismissible.close();
    }

    public void showEmptyHostError(DismissibleView dismissible) {
        JOptionPane.showMessageDialog(
                owner,
                resources.getString(STRINGS[0]),
                resources.getString(STRINGS[1]),
                JOptionPane.ERROR_MESSAGE);

        dismissible.close();
    }

    public void showEmptyUserError(DismissibleView dismissible) {
        JOptionPane.showMessageDialog(
                owner,
                resources.getString(STRINGS[3]),
                resources.getString(STRINGS[1]),
                JOptionPane.ERROR_MESSAGE);

        dismissible.close();
    }

    public void showPasswordMismatchError(DismissibleView dismissible) {
        JOptionPane.showMessageDialog(
                owner,
                resources.getString(STRINGS[4]),
                resources.getString(STRINGS[1]),
                JOptionPane.ERROR_MESSAGE);

        dismissible.close();
    }

    /**
     * As in the dialog, input shorter than two characters gets its first character XORed in place,
     * here with 0x1b, before decoding.
     */
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ (char) 0x1b);
        }

        return chars;
    }

    // Decodes an XOR-obfuscated string with a five-character key.
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key repeating every five positions.
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            if (i % 5 == 0) {
                chars[i] = (char) (chars[i] ^ (char) 0x3b);
            } else if (i % 5 == 1) {
                chars[i] = (char) (chars[i] ^ (char) 0x1e);
            } else if (i % 5 == 2) {
                chars[i] = (char) (chars[i] ^ (char) 0x21);
            } else if (i % 5 == 3) {
                chars[i] = (char) (chars[i] ^ (char) 0x14);
            } else {
                chars[i] = (char) (chars[i] ^ (char) 0x1b);
            }
        }
        return (new String(chars)).intern();
    }

}
