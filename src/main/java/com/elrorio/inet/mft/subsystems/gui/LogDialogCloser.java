package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogDialogCloser extends WindowAdapter {

    final ElementSelectionDialog dialog;

    LogDialogCloser(ElementSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }

}
