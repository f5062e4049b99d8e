/*
 * Sends a KeyEntryDialog2's window-closing event to its onBrowse method, so closing the window
 * takes that same path.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter2 extends WindowAdapter {

    final KeyEntryDialog2 dialog;

    WindowCloseAdapter2(KeyEntryDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onBrowse();
    }
}
