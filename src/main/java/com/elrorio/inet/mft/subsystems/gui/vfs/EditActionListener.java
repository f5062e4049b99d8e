/*
 * Calls cancelEdits on its DialogContext for each action event; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {

    final DialogContext owner;

    EditActionListener(DialogContext addHint) {
        owner = addHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.cancelEdits();
    }
}
