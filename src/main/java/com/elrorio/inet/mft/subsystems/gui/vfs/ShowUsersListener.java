/*
 * Action listener whose every event calls skipButtonPressed on the FileOptionsDialog given at
 * construction.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowUsersListener implements ActionListener {

    final FileOptionsDialog dialog;

    ShowUsersListener(FileOptionsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.skipButtonPressed();
    }
}
