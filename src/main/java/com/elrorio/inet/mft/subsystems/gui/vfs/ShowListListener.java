/*
 * Action listener whose every event calls notifyReplace on the FileOptionsDialog given at
 * construction.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowListListener implements ActionListener {

    final FileOptionsDialog dialog;

    ShowListListener(FileOptionsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.notifyReplace();
    }
}
