/*
 * Forwards each action event to KeyEntryDialog2.onAccept; the dialog attaches this listener to its
 * browse button.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AcceptActionListener implements ActionListener {
    final KeyEntryDialog2 owner;

    AcceptActionListener(KeyEntryDialog2 dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent actionevent) {
        owner.onAccept();
    }
}
