/*
 * Forwards every action event to the cancel handler of the SimpleSelectionDialog it was built
 * with, ignoring the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final SimpleSelectionDialog dialog;

    DelegatingActionListener(SimpleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        this.dialog.onCancel();
    }
}
