/*
 * Forwards a button press to the options dialog's cancel handling by calling
 * OptionsDialog.onCancel for every action event.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {

    final OptionsDialog optionsDialog;

    CancelListener(OptionsDialog optionsDialog) {
        this.optionsDialog = optionsDialog;
    }

    public void actionPerformed(ActionEvent event) {
        optionsDialog.onCancel();
    }
}
