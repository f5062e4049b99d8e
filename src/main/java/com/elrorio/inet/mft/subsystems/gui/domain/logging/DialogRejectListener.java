/*
 * Routes an action event to TextInputDialog.onReject, which calls the listener's onRemoved;
 * TextInputDialog registers it on its cancel button.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogRejectListener implements ActionListener {

    final TextInputDialog dialog;

    DialogRejectListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onReject();
    }
}
