/*
 * Passes each action event to the TemplateView's onCancel, the same method WindowCloseListener
 * calls when the window is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final TemplateView dialog;

    CancelButtonListener(TemplateView dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onCancel();
    }
}
