/*
 * Window listener that sends window-closing to the trigger dialog's cancel; other window events
 * keep WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    final TriggerDialog dialog;

    DialogWindowListener(TriggerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.cancel();
    }
}
