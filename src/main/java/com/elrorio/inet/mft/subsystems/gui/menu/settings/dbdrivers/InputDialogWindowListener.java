/*
 * Treats a window-closing request on the input dialog as a cancel by calling onCancel, just as
 * InputDialogCancelListener does.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InputDialogWindowListener extends WindowAdapter {

    final InputDialog owner;

    InputDialogWindowListener(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
