package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigDialogCloser extends WindowAdapter {

    final SimpleSelectionDialog dialog;

    ConfigDialogCloser(SimpleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }

}
