/*
 * Writes the absolute path of a chosen file into the panel's security key field; cancelling leaves
 * the field as it was.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class SecurityKeySelectionListener implements FileSelectionView.Listener {

    final AftpReverseProxyPanel2 panel;

    SecurityKeySelectionListener(AftpReverseProxyPanel2 panel) {
        this.panel = panel;
    }

    public void onSelect(FileSelectionView source, File file) {
        panel.securityKeyField.setText(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView source) {
    }
}
