/*
 * Shows modal yes/no prompts over a parent component and reports the answer to a
 * KeyManagerListener4. A yes answer triggers the matching delete call for the given name, and any
 * other answer calls onReset. Message and title texts come from a Resources bundle, looked up
 * through a key table built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConfirmDialogs {

    /**
     * Filled in the static initializer: index 0 names the resource bundle, and indexes 1 to 4 are
     * the message and title keys of the two prompts.
     */
    private static final String[] strings;
    private final Component parent;
    private final Resources resources;

    public ConfirmDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[0]);
    }

    public void confirmDelete(KeyManagerListener4 listener, String name) {
        int option = JOptionPane.showConfirmDialog(parent,
                resources.getString(strings[1], name),
                resources.getString(strings[2]),
                JOptionPane.YES_NO_OPTION);
        // showConfirmDialog returns 0 for YES_OPTION; NO and closing the window (CLOSED_OPTION,
        // -1) both fall to onReset, so the listener hears back once per prompt.
        if (option == 0) {
            listener.deleteCertificate(name);
        } else {
            listener.onReset();
        }
    }

    public void confirmRename(KeyManagerListener4 listener, String name) {
        int option = JOptionPane.showConfirmDialog(parent,
                resources.getString(strings[3], name),
                resources.getString(strings[4]),
                JOptionPane.YES_NO_OPTION);
        // A yes answer here removes the public key under the given name through deletePublicKey.
        if (option == 0) {
            listener.deletePublicKey(name);
        } else {
            listener.onReset();
        }
    }

    static {
        strings = new String[]{
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };
    }

    /**
     * Only arrays with fewer than two characters get their first character XORed with 18; longer
     * arrays come back unchanged.
     */
    private static char[] xorChars(String chars) {
        char[] chars1 = chars.toCharArray();
        if (chars1.length < 2) {
            chars1[0] = (char) ((int) chars1[0] ^ 18);
        }
        return chars1;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        int chars1Length = chars1.length;


        for (int i = 0; chars1Length > i; i++) {
            // Works in place on the passed array, and the key index cycles, so the sixth character
            // (i = 5) reuses key value 127.
            chars1[i] ^= new char[]{127, 38, 111, 93, 18}[i % 5];
        }
        // Interned so that equal keys share one String instance.
        return (new String(chars1)).intern();
    }
}
