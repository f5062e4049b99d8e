/*
 * Calls moveSelectedUp on its DialogContext for each action event; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpActionListener implements ActionListener {

    final DialogContext owner;

    MoveUpActionListener(DialogContext ownerHint) {
        owner = ownerHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.moveSelectedUp();
    }
}
