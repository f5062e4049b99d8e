/*
 * Turns a close request on the dialog's window into a call to the dialog's onCancel method.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigDialogWindowListener extends WindowAdapter {
    final ConfigDialog dialog;

    ConfigDialogWindowListener(ConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }
}
