/*
 * Treats closing the window from its frame as a cancel by calling SimpleSelectionDialog.onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SimpleDialogWindowListener extends WindowAdapter {

    final SimpleSelectionDialog dialog;

    SimpleDialogWindowListener(SimpleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }

}
