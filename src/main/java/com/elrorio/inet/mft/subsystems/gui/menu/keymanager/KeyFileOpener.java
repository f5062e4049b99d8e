/*
 * Shows a file chooser for picking a key file and three error message boxes, and reports each
 * outcome to a KeyDialogListener2. One instance remembers the folder of the last approved file, so
 * later choosers open there. All texts come from the bundle named by strings[5], and every error
 * box uses the same title key, strings[0].
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KeyFileOpener {

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    private final Component parent;

    private final Resources resources;

    /**
     * Null until the first approved selection; after that it always holds the parent folder of the
     * last chosen file.
     */
    private File lastDirectory;

    public KeyFileOpener(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[5]);
    }

    /**
     * On approval the listener gets onFileSelected with the absolute path; on cancel or a chooser
     * error it gets onSelectionCancelled. When KeyManagerPanel.flag is nonzero, an approved
     * selection is followed by onSelectionCancelled as well.
     */
    public void chooseKeyFile(KeyDialogListener2 keyDialogListener) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[2]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (lastDirectory != null) {
            chooser.setCurrentDirectory(lastDirectory);
        }

        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            lastDirectory = file.getParentFile();
            keyDialogListener.onFileSelected(file.getAbsolutePath());
            if (KeyManagerPanel.flag == 0) {
                return;
            }
        }
        keyDialogListener.onSelectionCancelled();
    }

    /**
     * The three show*Error methods differ only in the message key (1, 4 or 3); showMessageDialog
     * blocks until the box is dismissed, and only then is onErrorDisplayed called.
     */
    public void showFileError(KeyDialogListener2 keyDialogListener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[1]),
                resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        keyDialogListener.onErrorDisplayed();
    }

    public void showPasswordError(KeyDialogListener2 keyDialogListener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[4]),
                resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        keyDialogListener.onErrorDisplayed();
    }

    public void showKeyError(KeyDialogListener2 keyDialogListener) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]),
                resources.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        keyDialogListener.onErrorDisplayed();
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        // Copies the input; when its length is below 2, chars[0] is also XORed with 0x64 before
        // decode runs.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index % 5 (index 3 gives key 88), then interns
     * the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }

}
