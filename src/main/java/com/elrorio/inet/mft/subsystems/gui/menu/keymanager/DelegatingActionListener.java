/*
 * Forwards every action event to the owning KeyOptionDialog's onCancel, so any button given this
 * listener cancels that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final KeyOptionDialog owner;
    DelegatingActionListener(KeyOptionDialog dialog) {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCancel();
    }
}
