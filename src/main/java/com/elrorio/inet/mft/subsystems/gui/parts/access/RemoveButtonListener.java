/*
 * Passes each action event to onRemove of the IpMaskPanel it was built with; the event itself is
 * not read.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveButtonListener implements ActionListener {

    final IpMaskPanel dialog;

    RemoveButtonListener(IpMaskPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onRemove();
    }
}
