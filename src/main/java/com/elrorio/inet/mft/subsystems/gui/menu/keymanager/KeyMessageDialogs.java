/*
 * Shows modal error messages through JOptionPane, with texts taken from a resource bundle named by
 * the first messageKeys entry. Each method blocks until the user dismisses the message and then
 * calls onClose on the given Dismissible, so the caller is notified only after the dialog is gone.
 * By use, messageKeys holds the bundle name and three resource keys: the plain message, the shared
 * title and the detail message.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class KeyMessageDialogs {

    private final Component parent;
    private final Resources resources;
    private static final String[] messageKeys = {
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor("")),
            xorToString(toCharArrayXor(""))};

    public KeyMessageDialogs( Component parent ) {
        this.parent = parent;
        // The bundle name is read from the static table, which is filled before any constructor
        // runs.
        resources = new Resources(KeyMessageDialogs.messageKeys[0]);
    }

    public void showError( Dismissible owner ) {
        JOptionPane.showMessageDialog(parent, resources.getString(KeyMessageDialogs.messageKeys[1]),
                resources.getString(KeyMessageDialogs.messageKeys[2]), JOptionPane.ERROR_MESSAGE);
        // showMessageDialog is modal, so onClose runs only after the user closes the message.
        owner.onClose();
    }

    public void showErrorDetail( Dismissible owner, String detail ) {
        // The detail is passed to resources.getString together with key 3 to form the message
        // text; the title key matches showError.
        JOptionPane.showMessageDialog(this.parent, this.resources.getString(KeyMessageDialogs.messageKeys[3], detail),
                this.resources.getString(KeyMessageDialogs.messageKeys[2]), JOptionPane.ERROR_MESSAGE);
        owner.onClose();
    }

    // First step of decoding an encoded string constant.
    private static char[] toCharArrayXor( String string ) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input gets the extra XOR with 15 on its first char.
            chars[0] = (char)(chars[0] ^ 15);
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String xorToString( char[] chars ) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Position modulo 5 picks the key, so index 6 uses 78 and index 9 uses 15.
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
