package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogRefreshActionListener implements ActionListener {

    final DialogContext owner;

    DialogRefreshActionListener(DialogContext removeHint) {
        owner = removeHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.editSelected();
    }
}
