/*
 * Asks the user a yes/no question in a modal Swing confirm dialog shown over a given parent
 * component, and reports the answer to a ConfirmationCallback. The dialog's title and message come
 * from a Resources lookup. The Resources source and both keys come from a static string table that
 * is decoded once, when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FrameAdapter {

    private final Component parent;
    private final Resources resources;
    /**
     * Filled in the static block. Index 0 is passed to the Resources constructor, index 1 is the
     * key for the dialog title and index 2 is the key for the message.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};
    }

    public FrameAdapter(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[0]);
    }

    public void confirm(ConfirmationCallback callback) {
        // Blocks until the dialog closes. Only an explicit Yes calls onConfirmed. No and closing
        // the dialog both return something other than YES_OPTION, so both go to onDeclined.
        int reply = JOptionPane.showConfirmDialog(parent, resources.getString(strings[2]), resources.getString(strings[1]), JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
            callback.onConfirmed();
        } else {
            callback.onDeclined();
        }
    }

    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 47);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        // The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, so key 6.
        // The array is changed in place before the String is built.
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 47;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }

        return new String(value).intern();
    }
}
