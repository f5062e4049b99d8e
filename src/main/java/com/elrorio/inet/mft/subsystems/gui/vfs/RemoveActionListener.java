/*
 * Calls viewSelected on its DialogContext for each action event; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener {

    final DialogContext dialog;

    RemoveActionListener(DialogContext dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.viewSelected();
    }
}
