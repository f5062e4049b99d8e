/*
 * Passes each action event, such as a button press, to onAdd of the IpMaskPanel given at
 * construction; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {

    final IpMaskPanel dialog;

    AddButtonListener(IpMaskPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onAdd();
    }
}
