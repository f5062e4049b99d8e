/*
 * Handles the result of a file selection view. When a file is chosen, its absolute path is passed
 * to the connection dialog's setPassphrase. Cancelling leaves the dialog unchanged.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileChooserListener implements FileSelectionView.Listener {
    final TradingPartnerSubsystem subsystem;

    final ConnectionDialog dialog;

    FileChooserListener(TradingPartnerSubsystem session, ConnectionDialog connectionDialog) {
        subsystem = session;
        dialog = connectionDialog;
    }

    public void onSelect(FileSelectionView view, File file) {
        dialog.setPassphrase(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView view) {
    }

}
