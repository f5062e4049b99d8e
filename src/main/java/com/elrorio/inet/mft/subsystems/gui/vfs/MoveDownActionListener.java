/*
 * Calls moveSelectedDown on its DialogContext for each action event; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownActionListener implements ActionListener {

    final DialogContext owner;

    MoveDownActionListener(DialogContext editHint) {
        owner = editHint;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        owner.moveSelectedDown();
    }
}
