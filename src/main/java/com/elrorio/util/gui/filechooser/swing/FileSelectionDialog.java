/*
 * File selection view backed by a JFileChooser open dialog limited to files and placed relative to
 * the parent.
 */
package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.awt.Component;
import javax.swing.JFileChooser;

/**
 * File selection in the standard open dialog of Swing.
 */
public class FileSelectionDialog implements FileSelectionView {

    protected final Component parent;

    public FileSelectionDialog(Component parent) {
        this.parent = parent;
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // showOpenDialog blocks until the dialog closes, so the listener hears before show
        // returns; any result but approve counts as cancel.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            listener.onSelect(this, chooser.getSelectedFile());
        } else {
            listener.onCancel(this);
        }
    }

    /**
     * Nothing to do: the dialog is already closed once show returns.
     */
    public void hide() {
    }
}
