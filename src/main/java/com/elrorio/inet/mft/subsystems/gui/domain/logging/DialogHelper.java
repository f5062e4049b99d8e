/*
 * Shows modal Swing dialogs over one parent component and reports each outcome through a
 * FileChooserCallback. showInfo and showError show a message and then call completed. chooseFile
 * opens a file chooser and calls either fileSelected with the absolute path or cancelled. All
 * texts come from a Resources bundle named by one of the class strings. The directory of the last
 * chosen file is kept per helper, so a later chooser opens where the previous choice was made.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DialogHelper {

    private final Component parent;
    private final Resources resources;
    /**
     * Null until a file is first approved; only an approved choice updates it.
     */
    private File lastDirectory;

    private static final String[] strings = new String[]{decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};

    public DialogHelper(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    public void showInfo(FileChooserCallback callback) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE; the dialog is modal, so completed runs only
        // after it is dismissed.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[0]), 0);
        callback.completed();
    }

    public void showError(FileChooserCallback callback, Throwable throwable) {
        String msg = throwable.getMessage();
        // Some throwables carry no message; toString then gives at least the class name.
        if (msg == null) {
            msg = throwable.toString();
        }

        // The failure text travels with the key to Resources.getString, so the shown message can
        // include it.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[1], msg), resources.getString(strings[0]), 0);
        callback.completed();
    }

    public void chooseFile(FileChooserCallback callback) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(resources.getString(strings[4]));
        // Mode 0 is JFileChooser.FILES_ONLY, so directories cannot be returned as the selection.
        fc.setFileSelectionMode(0);
        if (lastDirectory != null) {
            fc.setCurrentDirectory(lastDirectory);
        }

        // 0 is JFileChooser.APPROVE_OPTION; cancelling, closing the dialog or an error all take
        // the else branch.
        if (fc.showOpenDialog(parent) == 0) {
            File file = fc.getSelectedFile();
            // getParentFile is null for a path with no parent, and a null directory is then
            // skipped when the next chooser is set up.
            lastDirectory = file.getParentFile();
            callback.fileSelected(file.getAbsolutePath());
        } else {
            callback.cancelled();
        }

    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A single-character input is XORed with 0x50 (80) here and then with 4 at index 0 in
            // decodeStrings.
            chars[0] = (char) (chars[0] ^ 0x50);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle.
    private static String decodeStrings(char[] chars) {
        int len = chars.length;
        char[] current = chars;

        for (int i = 0; len > i; ++i) {
            int xorKey;
            final int kdex = i % 5;
            switch (kdex) {
                case 0:
                    xorKey = 4;
                    break;
                case 1:
                    xorKey = 96;
                    break;
                case 2:
                    xorKey = 73;
                    break;
                case 3:
                    xorKey = 68;
                    break;
                default:
                    xorKey = 80;
                    break;
            }
            current[i] = (char) (current[i] ^ xorKey);
        }

        return new String(current).intern();
    }

}
