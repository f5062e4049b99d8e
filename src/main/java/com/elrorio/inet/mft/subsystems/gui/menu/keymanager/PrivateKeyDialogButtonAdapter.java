/*
 * Action listener that calls onCancel on its PrivateKeyDialog owner each time it fires; the owner
 * reference is private and final.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrivateKeyDialogButtonAdapter implements ActionListener {

    private final PrivateKeyDialog owner;

    PrivateKeyDialogButtonAdapter(PrivateKeyDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }

}
