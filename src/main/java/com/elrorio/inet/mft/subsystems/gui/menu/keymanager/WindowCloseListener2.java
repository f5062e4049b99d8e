/*
 * Handles a window-closing request by calling onCancel on the KeyPasswordDialog3 it was built
 * with, so closing the window counts as a cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter {

    final KeyPasswordDialog3 action;

    WindowCloseListener2(KeyPasswordDialog3 action) {
        this.action = action;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        action.onCancel();
    }

}
