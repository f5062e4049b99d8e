/*
 * Shows an information message box over a given parent component, with its title and message taken
 * from a resource bundle. The constructor checks the parent with Assert.notNull and opens the
 * Resources named by strings[2]. showMessage looks up strings[0] as the message and strings[1] as
 * the title. The dialog is modal, so the call returns only after it is dismissed.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageDialog2 {

    private final Component parent;
    private final Resources resources;
    /**
     * Index 2 names the resource bundle, index 0 is the message key and index 1 is the title key.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};
    }

    public MessageDialog2(Component parent) {
        Assert.notNull(parent);
        this.parent = parent;
        // Each instance opens its own Resources, created once per dialog object and reused by
        // every showMessage call.
        resources = new Resources(strings[2]);
    }

    public void showMessage() {
        // The parent component positions the box. The message and title are resolved again on each
        // call.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[0]), resources.getString(strings[1]),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * A one-character input gets an extra XOR on its only character. Longer inputs pass through
     * untouched.
     */
    private static char[] stringToChars(String sValue) {
        char[] value = sValue.toCharArray();
        if (value.length < 2) {
            value[0] = (char) (value[0] ^ 47);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 93;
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
