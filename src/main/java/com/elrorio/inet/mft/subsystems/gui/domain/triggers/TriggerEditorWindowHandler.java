/*
 * Window listener that calls the editor dialog's onCancel on window-closing, so closing the window
 * takes the same path as CancelActionHandler.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TriggerEditorWindowHandler extends WindowAdapter {

    final TriggerEditorDialog dialog;

    TriggerEditorWindowHandler(TriggerEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.onCancel();
    }
}
