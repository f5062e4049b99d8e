/*
 * Forwards any action event to the cancel handler of the ImageDialog it was created with, ignoring
 * the event's contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OuterServiceActionListener implements ActionListener {

    final ImageDialog dialog;

    OuterServiceActionListener(ImageDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancel();
    }
}
