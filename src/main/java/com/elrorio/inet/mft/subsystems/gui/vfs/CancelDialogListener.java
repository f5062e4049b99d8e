/*
 * Action listener for the cancel button; each press calls DialogContext.confirm, which passes the
 * dialog to onEditorClosed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelDialogListener implements ActionListener {

    final DialogContext context;

    CancelDialogListener(DialogContext context) {
        this.context = context;
    }

    public void actionPerformed(ActionEvent e) {
        context.confirm();
    }
}
