/*
 * Asks the user, in a modal Swing yes/no dialog, whether a named domain should be removed, and
 * reports the answer to a ConfirmListener. The three resource keys are built once when the class
 * initializes, using the two static helpers at the end. The first key constructs the Resources
 * lookup, the second gives the dialog title, and the third gives a message formatted with the
 * domain name.
 */
package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConfirmDialog {

    /**
     * Passed to JOptionPane as the owner of the dialog.
     */
    private final Component parent;
    private final Resources resources;

    /**
     * Filled in array order during static initialization, before any constructor can run. Index 0
     * goes to Resources, index 1 is the title key and index 2 is the message key.
     */
    private static final String[] resourceKeys = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
    public ConfirmDialog(Component parent) {
        this.parent = parent;
        this.resources = new Resources(resourceKeys[0]);
    }

    /**
     * Blocks until the dialog closes. Only an explicit Yes reaches onRemoveRequested. No, or
     * closing the window (CLOSED_OPTION), goes to onConfirmCancelled, so the listener gets exactly
     * one callback per call.
     */
    public void confirmAndRun(ConfirmListener listener, String domainName) {
        int selected = JOptionPane.showConfirmDialog(
                parent,
                resources.getString(resourceKeys[2], domainName),
                resources.getString(resourceKeys[1]),
                JOptionPane.YES_NO_OPTION
        );
        if (selected == JOptionPane.YES_OPTION) {
            listener.onRemoveRequested(this, domainName);
        } else {
            listener.onConfirmCancelled(this);
        }
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 45);
        }

        return chars;
    }

    // Second stage: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char[] target = buffer;
            int position = i;
            char current = buffer[i];
            char key;
            switch(i % 5) {
                case 0:
                    key = '$';
                    break;
                case 1:
                    key = 'n';
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 'u';
                    break;
                default:
                    key = '-';
            }

            target[position] = (char)(current ^ key);
        }

        String result = new String(buffer);
        return result.intern();
    }
}
