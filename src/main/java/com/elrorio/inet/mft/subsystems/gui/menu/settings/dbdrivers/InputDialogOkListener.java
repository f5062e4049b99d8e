/*
 * Hands every action event it receives to the owning InputDialog's onOk method and never looks at
 * the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InputDialogOkListener implements ActionListener {

    final InputDialog owner;

    InputDialogOkListener(InputDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onOk();
    }
}
