/*
 * Window listener that sends a window-closing event to its KeyPasswordDialog2 owner's onCancel, so
 * closing the window works like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener3 extends WindowAdapter {

    WindowCloseListener3(KeyPasswordDialog2 dialog) {
        owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }

    final KeyPasswordDialog2 owner;


}
