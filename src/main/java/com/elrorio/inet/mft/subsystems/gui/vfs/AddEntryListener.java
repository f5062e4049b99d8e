/*
 * Action listener that forwards every press to DialogContext.addEntry, which passes the dialog to
 * the presenter's onEditorOpened.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddEntryListener implements ActionListener {

    final DialogContext context;

    AddEntryListener(DialogContext context) {
        this.context = context;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        context.addEntry();
    }
}
