package com.elrorio.util.gui.windows;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;

/**
 * Modal choice of a file or directory.
 */
public final class FileSelectionDialog {

    private FileSelectionDialog() {
    }

    /**
     * @return the directory that the user chose, or null if the user cancelled.
     */
    public static File getDirectory(Component parent, String title, String approveButtonText) {
        JFileChooser chooser = new JFileChooser();
        // Files cannot be chosen, only directories.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(title);
        // Every result other than approve, including an error, gives null.
        return chooser.showDialog(parent, approveButtonText) == JFileChooser.APPROVE_OPTION
                ? chooser.getSelectedFile() : null;
    }
}
