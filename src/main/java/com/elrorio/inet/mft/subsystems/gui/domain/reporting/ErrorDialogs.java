/*
 * Shows modal error messages over a parent component, with texts taken from a resource bundle, and
 * then tells a caller-supplied listener that the message was closed. JOptionPane.showMessageDialog
 * is modal, so both show methods block and onClose runs only after the user dismisses the box. The
 * bundle name and message keys come from the static strings table, which decode builds when the
 * class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.reporting;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorDialogs {

    private final Component parent;
    private final Resources resources;

    public ErrorDialogs(Component parent) {
        this.parent = parent;
        // Entry 2 of strings names the bundle; the show methods use entries 0, 1 and 3 as keys.
        resources = new Resources(strings[2]);
    }

    public void showError(DialogCloseListener listener) {
        JOptionPane.showMessageDialog(
            parent,
            resources.getString(strings[3]),
            resources.getString(strings[1]),
            JOptionPane.ERROR_MESSAGE);
        // Runs only after the modal box returns; a null listener throws here, after the message
        // has already been shown.
        listener.onClose();
    }

    public void showErrorWithDetail(DialogCloseListener listener, String detail) {
        // Entry 0 is a message key that takes the detail as an argument; the title key, entry 1,
        // is shared with showError.
        JOptionPane.showMessageDialog(
            parent,
            resources.getString(strings[0], detail),
            resources.getString(strings[1]),
            JOptionPane.ERROR_MESSAGE);
        listener.onClose();
    }

    /**
     * Inputs of two or more chars pass through unchanged; only shorter ones are altered before
     * decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x18;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five key chars picked by index mod 5, so index 6 reuses
     * the index-1 key, and interns the result so equal keys share one String.
     */
    private static String decode(char[] chars) {
        int i = 0;
        int j = chars.length;
        char[] achar1 = chars;

        for (; j > i; i++) {
            char[] achar2 = achar1;
            int k = i;
            char c = achar2[k];
            char c1;

            switch (i % 5) {
                case 0:
                    c1 = '|';
                    break;

                case 1:
                    c1 = '^';
                    break;

                case 2:
                    c1 = '6';
                    break;

                case 3:
                    c1 = 'j';
                    break;

                default:
                    c1 = '\030';
                    break;
            }

            achar2[k] = (char) (c ^ c1);
        }

        return (new String(achar1)).intern();
    }

    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
}
