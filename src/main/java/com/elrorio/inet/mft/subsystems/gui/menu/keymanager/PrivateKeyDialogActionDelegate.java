/*
 * Action listener that calls onConfirm on its PrivateKeyDialog owner each time it fires, without
 * inspecting the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrivateKeyDialogActionDelegate implements ActionListener {

    final PrivateKeyDialog owner;

    PrivateKeyDialogActionDelegate(PrivateKeyDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onConfirm();
    }
}
