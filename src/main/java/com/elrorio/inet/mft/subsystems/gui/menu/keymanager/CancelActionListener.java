/*
 * Forwards every action event to the owner's onHelp and ignores the event itself; the owner is
 * fixed at construction.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final TextInputDialog owner;
    CancelActionListener(TextInputDialog textInputDialog) {
        owner = textInputDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onHelp();
    }
}
