/*
 * Window listener that routes window-closing to the alert dialog's onDismissed; other window
 * events use WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AlertWindowListener extends WindowAdapter {

    final AlertDialog dialog;

    AlertWindowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onDismissed();
    }
}
