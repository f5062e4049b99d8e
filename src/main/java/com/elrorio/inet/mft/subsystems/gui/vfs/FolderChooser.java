/*
 * Shows directory-picking and message dialogs over a parent component and reports each outcome to
 * a FolderChooserListener. chooseDirectory opens a directories-only file chooser that starts from
 * the last approved directory, so that state carries over between calls on the same instance. An
 * approved pick is reported as an absolute path through onSelected, and any other result is
 * reported through onCancel. Both message methods show an error-style dialog and call onDismiss
 * once it is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FolderChooser {

    private final Component parent;
    private final Resources resources;
    /**
     * Null until the first approval, so until then the chooser opens at its default location.
     */
    private File selectedDirectory;

    public FolderChooser(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[0]);
    }

    public void showWarning(FolderChooserListener listener) {
        // showMessageDialog blocks until the user closes it, so onDismiss runs only after that.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[3]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onDismiss();
    }

    public void showInfo(FolderChooserListener listener) {
        // Uses the same title and error style as showWarning; only the message key differs.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2]), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onDismiss();
    }

    public void chooseDirectory(FolderChooserListener listener) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(resources.getString(strings[4]));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (selectedDirectory != null) {
            chooser.setCurrentDirectory(selectedDirectory);
        }
        // Cancelling, closing the window or a chooser error all return something other than
        // APPROVE_OPTION and lead to onCancel.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            selectedDirectory = chooser.getSelectedFile();
            listener.onSelected(selectedDirectory.getAbsolutePath());
            if (FileDescriptorPanel.skipFlag == 0) {
                return;
            }
        }
        listener.onCancel();
    }

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    // Decodes the encoded string constants.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char xorChar = chars[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 94;
                break;
            case 1:
                key = 121;
                break;
            case 2:
                key = 102;
                break;
            case 3:
                key = 37;
                break;
            default:
                key = 106;
                break;
            }
            chars[i] = (char) (xorChar ^ key);
        }
        return new String(chars).intern();
    }
}
