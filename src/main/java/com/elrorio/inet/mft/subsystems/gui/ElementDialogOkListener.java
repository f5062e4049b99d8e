/*
 * Turns an OK button press into a call to the owning dialog's onOk, which reports it as onConfirm
 * to the listener given to show; the event itself is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ElementDialogOkListener implements ActionListener {
    final ElementSelectionDialog dialog;

    ElementDialogOkListener(ElementSelectionDialog elementSelectionDialog) {
        this.dialog = elementSelectionDialog;
    }

    public void actionPerformed(ActionEvent event) {
        this.dialog.onOk();
    }
}
