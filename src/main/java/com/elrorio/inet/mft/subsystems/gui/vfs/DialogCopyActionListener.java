package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCopyActionListener implements ActionListener {

    final DialogContext owner;

    DialogCopyActionListener(DialogContext addHint) {
        owner = addHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.cancelEdits();
    }
}
