/*
 * Window listener that treats closing the dialog window as cancel, calling the dialog's onCancel.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ElementDialogWindowListener extends WindowAdapter {

    final ElementSelectionDialog dialog;

    ElementDialogWindowListener(ElementSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onCancel();
    }

}
