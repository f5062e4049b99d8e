package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {

    final ImageDialog imageDialog;

    WindowCloseHandler(ImageDialog imageDialog) {
        super();
        this.imageDialog = imageDialog;
    }

    /**
     * Invoked when a window is in the process of being closed.
     * The close operation can be overridden at this point.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        imageDialog.onClose();
    }
}
