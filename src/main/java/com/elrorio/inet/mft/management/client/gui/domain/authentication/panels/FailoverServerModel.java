/*
 * Shows a blocking error message box over a parent component, then tells an AlertListener that the
 * box was closed. The message and title come from a Resources bundle whose name is fixed when the
 * object is built.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FailoverServerModel {

    private final Component parent;
    private final Resources resources;

    public FailoverServerModel(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    public void showAlert(AlertListener callback) {
        // A message type of 0 is JOptionPane.ERROR_MESSAGE. showMessageDialog blocks until the
        // user dismisses the box, so the callback below runs only after it closes.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[0]), resources.getString(strings[1]), 0);
        // The callback receives this model, so one listener can serve several models.
        callback.alertClosed(this);
    }

    // XOR-decodes the string constants.
    private static char[] decodeChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x1a);
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char input[]) {
        int length = input.length;
        char chars[] = input;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;

                case 1:
                    key = 43;
                    break;

                case 2:
                    key = 127;
                    break;

                case 3:
                    key = 24;
                    break;

                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
}
