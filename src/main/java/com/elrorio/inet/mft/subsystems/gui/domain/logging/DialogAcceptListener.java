/*
 * Forwards an action event to the accept handler of the TextInputDialog it was built with, which
 * then calls the listener's onAdded.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogAcceptListener implements ActionListener {

    final TextInputDialog dialog;

    DialogAcceptListener(TextInputDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onAccept();
    }
}
