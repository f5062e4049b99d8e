/*
 * Shows Swing file-chooser, error, info and yes/no confirm dialogs over one parent component and
 * reports each outcome to a KeyManagerListener3 callback. All dialog text comes from a Resources
 * instance, looked up by keys in the strings table, and entry 3 of that table is passed to the
 * Resources constructor. The directory of the last chosen file is kept per instance, so the next
 * chooser opens there.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KeyFileDialogs2 {

    private final Component parent;
    private final Resources resources;
    /**
     * Parent folder of the last approved file. It is null until a file is chosen and is then
     * reused as the chooser's starting directory.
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

    public KeyFileDialogs2(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[3]);
    }

    public void chooseFile(KeyManagerListener3 listener) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[0]));
        // Mode 0 is JFileChooser.FILES_ONLY, so a directory cannot be approved.
        chooser.setFileSelectionMode(0);

        if (currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }

        // 0 is APPROVE_OPTION. On cancel or error control goes straight to onAddSecret. On
        // approval the absolute path goes to onError, and onAddSecret also runs unless
        // KeyManagerPanel.flag is 0.
        if (chooser.showOpenDialog(parent) == 0) {
            File file = chooser.getSelectedFile();
            currentDirectory = file.getParentFile();
            listener.onError(file.getAbsolutePath());
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }

        listener.onAddSecret();
    }

    public void showError(KeyManagerListener3 listener) {
        // Message type 0 is ERROR_MESSAGE. The modal dialog blocks, so onExport runs only after it
        // is dismissed.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[2]),
                resources.getString(strings[1]),
                0);
        listener.onExport();
    }

    public void confirmRemove(KeyManagerListener3 listener, String keyId) {
        // Option type 0 is YES_NO_OPTION and a result of 0 is YES. Yes calls onAddPublic, then
        // returns while flag is 0. No, or closing the dialog, goes to onImport. keyId is passed as
        // an argument to the message lookup.
        if (JOptionPane.showConfirmDialog(
                parent,
                resources.getString(strings[6], keyId),
                resources.getString(strings[5]),
                0) == 0) {
            listener.onAddPublic();
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        listener.onImport();
    }

    public void showInfo(KeyManagerListener3 listener) {
        // Differs from showError only in its message key (strings[4]). It still uses message type
        // 0 and ends with onExport.
        JOptionPane.showMessageDialog(
                parent,
                resources.getString(strings[4]),
                resources.getString(strings[1]),
                0);
        listener.onExport();
    }

    // Decodes the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Returns the string's chars. A one-char array also gets its first char XORed with 0x41
        // before the position-based pass.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5. For example, index 7 gives 7 %
     * 5 = 2, so key 43. The result is interned so equal values share one instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
