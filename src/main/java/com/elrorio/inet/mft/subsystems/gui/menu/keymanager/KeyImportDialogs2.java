/*
 * Shows a Swing file chooser and several error-style message dialogs over one parent component,
 * reporting results to a KeyPanelListener. Every message dialog shares the title key strings[1]
 * and ends in onErrorClosed. The chooser remembers the last directory per instance.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KeyImportDialogs2 {
    private final Component parent;
    private final Resources resources;
    /**
     * Parent folder of the last approved file. It stays null until one is chosen and then seeds
     * the next chooser.
     */
    private File currentDirectory;

    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    public KeyImportDialogs2(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[3]);
    }

    public void chooseFile(KeyPanelListener listener) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[6]));
        // Mode 0 is JFileChooser.FILES_ONLY.
        chooser.setFileSelectionMode(0);

        if (currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }

        // 0 is APPROVE_OPTION. The absolute path goes to onFileSelected, and onSelectionCancelled
        // follows too unless KeyManagerPanel.flag is 0. Cancel or error goes to
        // onSelectionCancelled alone.
        if (chooser.showOpenDialog(parent) == 0) {
            File file = chooser.getSelectedFile();
            currentDirectory = file.getParentFile();
            listener.onFileSelected(file.getAbsolutePath());
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }

        listener.onSelectionCancelled();
    }

    public void showError(KeyPanelListener listener) {
        // Message type 0 is ERROR_MESSAGE. The call blocks until dismissed, so onErrorClosed runs
        // after the user closes it.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[0]),
                resources.getString(strings[1]),
                0);
        listener.onErrorClosed();
    }

    public void showInfo(KeyPanelListener listener) {
        // Same flow as showError with message key strings[2], including the error message type.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[2]),
                resources.getString(strings[1]),
                0);
        listener.onErrorClosed();
    }

    public void showMessage(KeyPanelListener listener, String message) {
        // The caller's message is passed as an argument to the strings[5] lookup rather than shown
        // directly.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[5], message),
                resources.getString(strings[1]),
                0);
        listener.onErrorClosed();
    }

    public void showWarning(KeyPanelListener listener) {
        // Uses key strings[4] but still message type 0, then onErrorClosed.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[4]),
                resources.getString(strings[1]),
                0);
        listener.onErrorClosed();
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Returns the chars. A one-char array also gets its first char XORed with 0x30.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5. For example, index 3 uses key 107
     * and index 9 (9 % 5 = 4) uses 48. The result is interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
