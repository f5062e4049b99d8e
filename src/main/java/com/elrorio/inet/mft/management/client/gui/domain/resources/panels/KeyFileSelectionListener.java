/*
 * Writes the absolute path of the file chosen in a FileSelectionView into the FtpResourcePanel's
 * keyFileField. A cancelled selection leaves the field unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class KeyFileSelectionListener implements FileSelectionView.Listener {

    final FtpResourcePanel panel;

    KeyFileSelectionListener(FtpResourcePanel panel) {
        this.panel = panel;
    }

    public void onSelect(FileSelectionView source, File file) {
        panel.keyFileField.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView source) {
    }
}
