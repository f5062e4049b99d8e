/*
 * Shows the file chooser and message boxes used when picking or removing a key, and reports the
 * user's answer through a KeyFileDialogCallback. Each dialog is modal, so each method returns only
 * after the user responds and then calls exactly one callback method. The folder of the last
 * approved file is kept so the next chooser opens there.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KeyImportDialogs {
    private final Component owner;
    private final Resources resources;
    /**
     * Null until a file is approved; after that it holds the parent of that file, which can itself
     * be null, in which case the chooser keeps its default folder.
     */
    private File lastDirectory;

    public KeyImportDialogs(Component owner) {
        this.owner = owner;
        this.resources = new Resources(encodedStrings[0]);
    }

    public void showKeyFileChooser(KeyFileDialogCallback callback) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(resources.getString(encodedStrings[4]));
        // Mode 0 is JFileChooser.FILES_ONLY, so a folder cannot be returned as the selection.
        fileChooser.setFileSelectionMode(0);
        if (lastDirectory != null) {
            fileChooser.setCurrentDirectory(lastDirectory);
        }
        // JOptionPane.OK_OPTION and JFileChooser.APPROVE_OPTION are both 0, so this is the approve
        // branch; cancelling, closing the chooser or an error goes to onCancel.
        if (fileChooser.showOpenDialog(owner) == javax.swing.JOptionPane.OK_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            lastDirectory = selectedFile.getParentFile();
            callback.onInputChanged(selectedFile.getAbsolutePath());
        } else {
            callback.onCancel();
        }
    }

    public void showMissingKeyWarning(KeyFileDialogCallback callback) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE; onHide runs only after the user dismisses
        // the modal message.
        JOptionPane.showMessageDialog(owner, resources.getString(encodedStrings[3]),
                resources.getString(encodedStrings[1]), 0);
        callback.onHide();
    }

    public void confirmKeyRemoval(KeyFileDialogCallback callback, String keyName) {
        // Option type 0 is YES_NO_OPTION, and keyName is passed to the message lookup; a result of
        // 0 (YES_OPTION) leads to onSubmit, while No or closing the box, which returns -1, leads
        // to onShow.
        int result = JOptionPane.showConfirmDialog(owner,
                resources.getString(encodedStrings[5], keyName),
                resources.getString(encodedStrings[6]), 0);
        if (result == 0) {
            callback.onSubmit();
        } else {
            callback.onShow();
        }
    }

    public void showInvalidKeyWarning(KeyFileDialogCallback callback) {
        // Uses the same title entry 1 as the missing-key warning and differs only in its message
        // entry.
        JOptionPane.showMessageDialog(owner, resources.getString(encodedStrings[2]),
                resources.getString(encodedStrings[1]), 0);
        callback.onHide();
    }

    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x5C);
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by index modulo 5: 77, 39, 24, 125, then
     * 92; toXorBuffer first XORs inputs shorter than two characters with 0x5C.
     */
    private static String decodeString(char[] buffer) {
        int len = buffer.length;
        char[] chars = buffer;
        for (int i = 0; len > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 77;
                    break;
                }
                case 1: {
                    key = 39;
                    break;
                }
                case 2: {
                    key = 24;
                    break;
                }
                case 3: {
                    key = 125;
                    break;
                }
                default: {
                    key = 92;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] encodedStrings = {
            decodeString(toXorBuffer("")),                          // 0
            decodeString(toXorBuffer("")),                      // 1
            decodeString(toXorBuffer("")),    // 2
            decodeString(toXorBuffer("")),    // 3
            decodeString(toXorBuffer("")),        // 4
            decodeString(toXorBuffer("")),  // 5
            decodeString(toXorBuffer("")),             // 6
    };
}
