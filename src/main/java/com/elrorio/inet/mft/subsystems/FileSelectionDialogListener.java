/*
 * Copies the absolute path of a file picked in a file selection view into the control panel's file
 * path field. A cancelled selection changes nothing.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.io.File;

class FileSelectionDialogListener implements FileSelectionView.Listener {
    final TradingPartnerSubsystem subsystem;
    final ControlPanel dialog;

    FileSelectionDialogListener(TradingPartnerSubsystem subsystem, ControlPanel dialog) {
        this.subsystem = subsystem;
        this.dialog = dialog;
    }

    public void onSelect(FileSelectionView view, File file) {
        dialog.setFilePath(file.getAbsolutePath());
    }

    public void onCancel(FileSelectionView view) {
    }
}
