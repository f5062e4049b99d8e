/*
 * Shows the step's three required-field errors as modal error dialogs over the parent component.
 * All texts come from a Resources bundle opened in the constructor. The three dialogs share one
 * title key and differ only in their message key. After the user closes a dialog, the given
 * listener's onLoad is called.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FailoverDialogs {

    private final Component parent;
    private final Resources resources;
    /**
     * Five keys: index 2 names the bundle, index 0 is the shared title, and indices 4, 1 and 3 are
     * the host, username and password messages.
     */
    private static final String[] labels = new String[]{decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))
    };

    public FailoverDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(labels[2]);
    }

    public void showHostError(FailoverDialogsListener callback) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE. showMessageDialog blocks until the dialog
        // is dismissed, so onLoad runs only afterwards.
        JOptionPane.showMessageDialog(parent, resources.getString(labels[4]), resources.getString(labels[0]), 0);
        callback.onLoad();
    }

    public void showUsernameError(FailoverDialogsListener callback) {
        JOptionPane.showMessageDialog(parent, resources.getString(labels[1]), resources.getString(labels[0]), 0);
        callback.onLoad();
    }

    public void showPasswordError(FailoverDialogsListener callback) {
        JOptionPane.showMessageDialog(parent, resources.getString(labels[3]), resources.getString(labels[0]), 0);
        callback.onLoad();
    }

    /**
     * A one-character input is XORed with 32 here, then with 71 in decodeString.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 32;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-key XOR cycle.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0 ? 71 :
                    i % 5 == 1 ? 14 :
                            i % 5 == 2 ? 120 :
                                    i % 5 == 3 ? 121 : 32);
        }
        return new String(chars).intern();
    }

}
