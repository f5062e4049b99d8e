/*
 * Window listener that sends window-closing to the list dialog's cancel; other window events keep
 * WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final TriggerListDialog dialog;

    DialogCloseListener(TriggerListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.cancel();
    }
}
