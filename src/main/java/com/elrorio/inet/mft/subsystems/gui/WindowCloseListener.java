/*
 * Routes each window-closing event to MainWindow.requestClose, so the handling for a close request
 * lives in that method.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final MainWindow mainWindow;

    WindowCloseListener(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        mainWindow.requestClose();
    }

}
