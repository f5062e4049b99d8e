/*
 * Shows the key manager's file chooser and message boxes over a parent component and reports each
 * outcome to a KeyFileDialogActions callback. Texts are looked up in a Resources bundle through
 * keys decoded once into a static table. Each method blocks on a modal Swing dialog and then makes
 * one or two callback calls. The chooser remembers the folder of the last chosen file for later
 * calls on the same instance.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KeyFileDialogs {
    private final Component parent;
    private final Resources resources;

    /**
     * Null until the first approved selection; after that the next chooser opens there. It is kept
     * per instance, not shared statically.
     */
    private File lastDirectory;
    private static final String[] strings = new String[8];
    static {
        strings[1] = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
    }

    public KeyFileDialogs(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[7]);
    }

    public void chooseKeyFile(KeyFileDialogActions actions) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[5]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The null check also covers a selection at a file-system root, where getParentFile
        // returns null.
        if (lastDirectory != null) {
            chooser.setCurrentDirectory(lastDirectory);
        }
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            lastDirectory = selectedFile.getParentFile();
            actions.onFileSelected(selectedFile.getAbsolutePath());
            // After a selection the method returns only while KeyManagerPanel.flag is 0; otherwise
            // control falls through, and onBrowseCancelled runs after onFileSelected.
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        // Also reached when the chooser is cancelled, closed, or returns ERROR_OPTION.
        actions.onBrowseCancelled();
    }

    public void showNoKeyMessage(KeyFileDialogActions actions) {
        // Slot 1 is the title key shared by all three error boxes, and only the message key
        // differs; onInvalidKeyWarning runs after the user dismisses the blocking box.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[6]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        actions.onInvalidKeyWarning();
    }

    public void showEmptyMessage(KeyFileDialogActions actions) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[4]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        actions.onInvalidKeyWarning();
    }

    public void confirmDelete(KeyFileDialogActions actions, String kName) {
        // kName is handed to getString together with the message key; the box offers only Yes and
        // No.
        int result = JOptionPane.showConfirmDialog(parent, resources.getString(strings[3], kName), resources.getString(strings[2]), JOptionPane.YES_NO_OPTION);
        // Answering No or closing the box (CLOSED_OPTION) both lead to onMissingKeyWarning.
        if (result == JOptionPane.YES_OPTION) {
            actions.onKeyRemovalConfirmed();
            // Same rule as in chooseKeyFile: unless KeyManagerPanel.flag is 0, onMissingKeyWarning
            // also runs after onKeyRemovalConfirmed.
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        actions.onMissingKeyWarning();
    }

    public void showWarning(KeyFileDialogActions actions) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[0]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        actions.onInvalidKeyWarning();
    }

    // Single-character strings get an extra XOR before the main decoding pass
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ (char)58);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index is i % 5, so a three-character input is XORed with 41, 64 and 59.
            chars[i] = (char) (chars[i] ^ (char)
                    switch (i % 5) {
                        case 0 -> 41;
                        case 1 -> 64;
                        case 2 -> 59;
                        case 3 -> 79;
                        default -> 58;
                    });
        }
        return (new String(chars)).intern();
    }
}
