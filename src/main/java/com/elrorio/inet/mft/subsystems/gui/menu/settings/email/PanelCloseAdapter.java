/*
 * Turns a window-closing request on a ListEntryDialog into that dialog's onCancel, so closing the
 * window behaves like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PanelCloseAdapter extends WindowAdapter {

    final ListEntryDialog owner;

    PanelCloseAdapter(ListEntryDialog listEntryDialog) {
        owner = listEntryDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
