package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileChooserCloseAdapter extends WindowAdapter {

    final VfsItemDialog dialog;

    FileChooserCloseAdapter(VfsItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
