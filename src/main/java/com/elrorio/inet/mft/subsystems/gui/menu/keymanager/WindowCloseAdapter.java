/*
 * Window listener that calls onBrowse on the given KeyEntryDialog when the watched window is
 * closing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final KeyEntryDialog dialog;

    WindowCloseAdapter(KeyEntryDialog keyEntryDialog) {
        dialog = keyEntryDialog;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        dialog.onBrowse();
    }
}
