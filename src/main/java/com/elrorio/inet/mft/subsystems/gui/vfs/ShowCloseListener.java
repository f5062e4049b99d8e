/*
 * Action listener that calls notifyBrowse on the FileOptionsDialog it was built with, once for
 * each action event.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowCloseListener implements ActionListener {

    final FileOptionsDialog dialog;

    ShowCloseListener(FileOptionsDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.notifyBrowse();
    }
}
