/*
 * Shows the drop-zone error messages and yes/no confirmations with JOptionPane, parented to one
 * component, and reports each outcome to a DropZoneDialogListener. Every method blocks in a modal
 * JOptionPane call and calls the listener only after it returns. The text comes from messages, a
 * Resources built from labels[10], and is looked up with the other labels entries.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DropZoneDialogs {

    /**
     * Built once at class load; each entry passes through stringToChars and then charsToString.
     */
    private static final String[] labels = {
        /*0*/charsToString(stringToChars("")),
        /*1*/charsToString(stringToChars("")),
        /*2*/charsToString(stringToChars("")),
        /*3*/charsToString(stringToChars("")),
        /*4*/charsToString(stringToChars("")),
        /*5*/charsToString(stringToChars("")),
        /*6*/charsToString(stringToChars("")),
        /*7*/charsToString(stringToChars("")),
        /*8*/charsToString(stringToChars("")),
        /*9*/charsToString(stringToChars("")),
        /*10*/charsToString(stringToChars("")),
    };

    private final Component parent;
    private final Resources messages;

    public DropZoneDialogs(Component parent) {
        this.parent = parent;
        this.messages = new Resources(labels[10]);
    }

    public void showMissingAccountError(DropZoneDialogListener listener) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE; the listener is told only after the user
        // dismisses the dialog.
        JOptionPane.showMessageDialog(parent, messages.getString(labels[9]), messages.getString(labels[3]), 0);
        listener.onNoAccounts(this);
    }

    public void showMissingDirectoryError(DropZoneDialogListener listener) {
        JOptionPane.showMessageDialog(parent, messages.getString(labels[5]), messages.getString(labels[3]), 0);
        listener.onNoDirectory(this);
    }

    public void showInvalidNameError(DropZoneDialogListener listener, String zone) {
        JOptionPane.showMessageDialog(parent, messages.getString(labels[4], zone), messages.getString(labels[3]), 0);
        listener.onInvalidZone(this);
    }

    public void showRootError(DropZoneDialogListener listener) {
        JOptionPane.showMessageDialog(parent, messages.getString(labels[8]), messages.getString(labels[3]), 0);
        listener.onRootError(this);
    }

    public void confirmRemove(DropZoneDialogListener listener, String zone) {
        // Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE. Only a return of
        // 0, YES_OPTION, starts the task, so both No and closing the window count as declined.
        if (JOptionPane.showConfirmDialog(parent, messages.getString(labels[0], zone), messages.getString(labels[1]), 0, 3) == 0) {
            listener.startRemoveTask(this, zone);
        } else {
            listener.onRemoveDeclined(this);
        }
    }

    public void confirmRename(DropZoneDialogListener listener, String zone) {
        if (JOptionPane.showConfirmDialog(parent, messages.getString(labels[6], zone), messages.getString(labels[7]), 0, 3) == 0) {
            listener.startRenameTask(this, zone);
        } else {
            listener.onRenameDeclined(this);
        }
    }

    public void showDuplicateError(DropZoneDialogListener listener, String licenseType) {
        JOptionPane.showMessageDialog(parent, messages.getString(labels[2], licenseType), messages.getString(labels[3]), 0);
        listener.onDuplicateAcknowledged(this);
    }

    /**
     * Only arrays shorter than two chars are changed: the first char is XORed with 0x1B.
     */
    private static char[] stringToChars(String original) {
        char[] characters = original.toCharArray();
        if (characters.length < 2) {
            int n = 0;
            characters[n] = (char)(characters[n] ^ 0x1B);
        }
        return characters;
    }

    /**
     * XORs each char in place with a value chosen by its index modulo 5, then returns the interned
     * string. For example, index 7 gives 7 % 5 = 2 and so 38.
     */
    private static String charsToString(char[] characters) {
        char[] charArray;
        for (int length = (charArray = characters).length, i = 0; i < length; ++i) {
            charArray[i] = (char)(charArray[i] ^ (i % 5 == 0 ? 83 : (i % 5 == 1 ? 19 : (i % 5 == 2 ? 38 : (i % 5 == 3 ? 36 : 27)))));
        }
        return new String(characters).intern();
    }
}
