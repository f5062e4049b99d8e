/*
 * Shows two modal JOptionPane dialogs over a parent component and reports the user's answer to a
 * KeyImportStatusListener. Yes on the confirmation calls onDeleted with the alias, and any other
 * answer calls onCancel. The error dialog calls onRefresh once it is dismissed. Texts and the
 * bundle name come from the static labels table, which is filled when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class KeyDialogs {

    private final Component parent;
    private final Resources resources;

    public KeyDialogs(Component parent) {
        this.parent = parent;
        this.resources = new Resources(labels[0]);
    }

    /**
     * Blocks until the user answers, and the alias is inserted into the message. Closing the
     * dialog returns an option other than YES_OPTION, so it counts as a cancel.
     */
    public void confirmAndRun(KeyImportStatusListener task, String alias) {
        int option = JOptionPane.showConfirmDialog(parent, resources.getString(labels[4], alias), resources.getString(labels[3]), JOptionPane.YES_NO_OPTION);
        if(option == JOptionPane.YES_OPTION)
        {
            task.onDeleted(alias);
        } else
        {
            task.onCancel();
        }
    }

    /**
     * The details are shown inside the error text. The refresh is requested only after the user
     * dismisses the dialog.
     */
    public void showMessage(KeyImportStatusListener task, String details) {
        JOptionPane.showMessageDialog(parent, resources.getString(labels[1], details), resources.getString(labels[2]), JOptionPane.ERROR_MESSAGE);
        task.onRefresh();
    }

    private static final String[] labels = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    // Applies the single-character XOR step of the string table decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only values shorter than two characters have their first character XORed here; longer
        // values pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 50);
        }
        return chars;
    }

    // Decodes a string table entry with a five-byte repeating XOR key.
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        for(int index = 0; index < length; ++index) {
            char key;
            // The key cycles with the position. For example, index 7 gives 7 % 5 = 2, which
            // selects key 109.
            switch(index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 50;
            }

            chars[index] = (char)(chars[index] ^ key);
        }

        // Interning returns the pooled instance, so equal entries share one String.
        return (new String(chars)).intern();
    }
}
