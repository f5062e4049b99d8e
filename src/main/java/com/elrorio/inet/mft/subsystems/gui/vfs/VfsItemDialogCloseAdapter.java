/*
 * Closing the VfsItemDialog's window calls its onCancel, as its Cancel button listener does.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class VfsItemDialogCloseAdapter extends WindowAdapter {

    final VfsItemDialog dialog;

    VfsItemDialogCloseAdapter(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
