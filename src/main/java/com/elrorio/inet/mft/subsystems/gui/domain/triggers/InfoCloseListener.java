/*
 * Window listener that sends window-closing to the info dialog's dismiss; other window events keep
 * WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InfoCloseListener extends WindowAdapter {

    final TriggerInfoDialog dialog;

    InfoCloseListener(TriggerInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.dismiss();
    }
}
