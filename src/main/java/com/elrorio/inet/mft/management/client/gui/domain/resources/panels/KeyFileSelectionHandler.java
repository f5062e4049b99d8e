/*
 * Writes the absolute path of the file chosen in a FileSelectionView into the SftpResourcePanel's
 * keyFileField. A cancelled selection leaves the field unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class KeyFileSelectionHandler implements FileSelectionView.Listener {

    final SftpResourcePanel panel;

    KeyFileSelectionHandler(SftpResourcePanel panel) {
        this.panel = panel;
    }

    public void onSelect(FileSelectionView source, File file) {
        panel.keyFileField.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView source) {
    }
}
