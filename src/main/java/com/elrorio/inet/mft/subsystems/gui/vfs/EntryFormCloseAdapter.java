/*
 * Treats closing the EntryFormPanel's window as a cancel, by calling its onCancel from
 * windowClosing.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EntryFormCloseAdapter extends WindowAdapter {

    final EntryFormPanel dialog;

    EntryFormCloseAdapter(EntryFormPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
