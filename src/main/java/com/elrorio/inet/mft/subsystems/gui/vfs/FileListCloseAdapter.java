/*
 * Closing this window confirms rather than cancels: windowClosing calls the DialogContext's
 * confirm.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileListCloseAdapter extends WindowAdapter {

    final DialogContext dialog;

    FileListCloseAdapter(DialogContext dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.confirm();
    }
}
